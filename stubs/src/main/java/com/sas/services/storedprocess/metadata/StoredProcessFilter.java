// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess.metadata;

import com.sas.services.information.Filter;

public class StoredProcessFilter extends Filter {
    public StoredProcessFilter(String attribute, int condition, String value) {
        super(attribute, condition, value);
        setType("StoredProcess");
    }
}
