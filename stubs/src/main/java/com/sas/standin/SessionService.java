// Stand-in server side: the session service; a session belongs to a user and may be locked by one owner.
package com.sas.standin;

import com.sas.services.ServiceException;
import com.sas.services.session.SessionContextInterface;
import com.sas.services.session.SessionServiceInterface;
import com.sas.services.user.UserContextInterface;

public class SessionService implements SessionServiceInterface {
    public SessionContextInterface newSessionContext(UserContextInterface user) {
        return new SessionContextInterface() {
            private Object lock;
            private boolean destroyed;

            public synchronized Object lock(String owner) throws ServiceException {
                check();
                if (lock != null) {
                    throw new ServiceException("The session is already locked.");
                }
                lock = owner + "@" + System.nanoTime();
                return lock;
            }

            public synchronized void unlock(Object token) throws ServiceException {
                check();
                if (lock == null || !lock.equals(token)) {
                    throw new ServiceException("The session is not locked by this owner.");
                }
                lock = null;
            }

            public synchronized void destroy() throws ServiceException {
                check();
                destroyed = true;
            }

            public UserContextInterface getUserContext() {
                return user;
            }

            private void check() throws ServiceException {
                if (destroyed) {
                    throw new ServiceException("The session has been destroyed.");
                }
            }
        };
    }
}
