// Stand-in server side: the base of the stand-in servers' objects, which live in this process.
package com.sas.standin;

import org.omg.CORBA.LocalObject;

/** A server object in this process: duplicating hands back the object itself, releasing marks it. */
public class ServerObject extends LocalObject {
    private boolean released;

    @Override
    public org.omg.CORBA.Object _duplicate() {
        return this;
    }

    @Override
    public void _release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
