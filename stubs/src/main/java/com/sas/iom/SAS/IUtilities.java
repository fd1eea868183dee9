// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

public interface IUtilities extends org.omg.CORBA.Object {
    IOptionService OptionService();
}
