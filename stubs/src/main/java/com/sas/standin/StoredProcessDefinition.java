// Stand-in server side: a stored process as metadata.xml describes it.
package com.sas.standin;

import com.sas.services.session.SessionContextInterface;
import com.sas.services.storedprocess.metadata.StoredProcessInterface;
import org.w3c.dom.Element;

public class StoredProcessDefinition extends MetadataObject implements StoredProcessInterface {
    StoredProcessDefinition(Element element) {
        super(element);
    }

    public com.sas.services.storedprocess.StoredProcessInterface newServiceObject(SessionContextInterface session) {
        throw new UnsupportedOperationException("TODO");
    }
}
