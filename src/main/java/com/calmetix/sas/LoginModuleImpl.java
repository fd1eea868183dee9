/*
 * Implements a JAAS login module that checks a user name and password by connecting to a metadata
 * server, then turns the server's record of that user into principals and credentials. login gets
 * the name and password through the callback handler and connects to the host and port held in
 * static fields. It then asks for the caller's identity, fetches the person's logins and nested
 * identity groups as XML and fills four lists, which commit later copies into the Subject. setHost
 * and setPort must be called before login runs. On success the open connection objects go to
 * MetadataServer; on failure they are closed and the factory is destroyed.
 */
package com.calmetix.sas;

import com.sas.meta.SASOMI.IOMI;
import com.sas.meta.SASOMI.IOMIHelper;
import com.sas.meta.SASOMI.ISecurity;
import com.sas.meta.SASOMI.ISecurityHelper;
import com.sas.services.connection.BridgeServer;
import com.sas.services.connection.ConnectionFactoryConfiguration;
import com.sas.services.connection.ConnectionFactoryInterface;
import com.sas.services.connection.ConnectionFactoryManager;
import com.sas.services.connection.ConnectionInterface;
import com.sas.services.connection.FatalConnectionFactoryException;
import com.sas.services.connection.InvalidCredentialsException;
import com.sas.services.connection.ManualConnectionFactoryConfiguration;
import com.sas.services.security.login.BadHostException;
import com.sas.services.security.login.ConnectRefusedException;
import com.sas.services.security.login.CredentialException;
import com.sas.services.security.login.NetworkException;
import com.sas.services.security.login.OMIServerPrincipal;
import com.sas.services.security.login.PFSCredential;
import com.sas.services.security.login.PFSPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One instance serves one login attempt: login fills the lists and connection fields below and
 * commit reads them, while host and port are static and so shared by every instance.
 */
public class LoginModuleImpl implements LoginModule {
	/**
	 * Both static values are copied into _host and _port at the start of each login, so a change
	 * only affects logins started afterwards.
	 */
	private static String s_Host = ""; // set through setHost()
	private static int s_Port = 0; // set through setPort()
	private Subject _subject;
	private CallbackHandler _callbackHandler;
	/**
	 * Set by login; commit adds nothing to the subject while it is false.
	 */
	private boolean _succeeded;
	private String _name;
	private String _host;
	private int _port;
	private String _username;
	private String _password;
	private String _domain;
	/**
	 * Comes from the "repository" option and is stored as the base of each OMIServerPrincipal that
	 * login builds.
	 */
	private String _defaultRepository;
	/**
	 * Comes from the "encrypt" option; when true, login makes the bridge server require encryption
	 * of all content.
	 */
	private boolean _encrypt;
	// default Login debug mode to false, unless overridden in config.
	private boolean _debug;

	/**
	 * Filled by login and processGroups and read only by commit: _principals holds the user
	 * principals, _groups and _roles hold the identity groups split by GroupType, and _credentials
	 * holds the user's own credential plus one per Login entry found.
	 */
	protected List _principals = new ArrayList();
	protected List _groups = new ArrayList();
	protected List _credentials = new ArrayList();
	protected List _roles = new ArrayList();

	/**
	 * The ConnectionInterface in cx and the narrowed IOMI below come from this factory; after a
	 * successful login all three are passed to MetadataServer, and when login fails they are
	 * closed and destroyed.
	 */
	private ConnectionFactoryInterface cxf;

	private ConnectionInterface cx;
	private IOMI _cnxn;
	private ISecurity _iSecurity;

	/**
	 * Initial capacity for makeChainedMessage's buffer; longer text just makes the buffer grow.
	 */
	private final static int STRING_BUFFER_LENGTH = 250;

	public LoginModuleImpl() {
	}

	/**
	 * The debug and encrypt flags are true only for the text "true" in any letter case; a missing
	 * key, any other text or, for debug, a non-String value leaves the flag false.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		if (MetadataServer.hasLogger())
			MetadataServer.getLogger().debug( "Initializing", getClass().getName());

		this._subject = subject;
		this._callbackHandler = callbackHandler;
		this._defaultRepository = (String) options.get("repository");
		_debug = false;

		Object debugValue = options.get("debug");
		try {
			_debug = Boolean.TRUE.toString().equalsIgnoreCase(
					(String) debugValue);
		} catch (ClassCastException e) {
			_debug = false;
		}
		String encryptString = (String) options.get("encrypt");
		_encrypt = (Boolean.TRUE.toString().equalsIgnoreCase(encryptString));
		if (MetadataServer.hasLogger())
			MetadataServer.getLogger().debug( "Init complete.", getClass().getName());

	}

	/**
	 * Returns true only after connecting and reading the identity. It returns false when the
	 * credentials can't be gathered, when host, port, user or password is missing, or when the
	 * identity is not an OMSOBJ URN. Connection failures are mapped to specific LoginException
	 * subtypes.
	 */
	public boolean login() throws LoginException {
		if (MetadataServer.hasLogger())
			MetadataServer.getLogger().debug( "Login", getClass().getName());

		_succeeded = false;

		// A handler is required because initCredentials gets the name and password only through
		// it.
		if (_callbackHandler == null) {
			throw new LoginException("Error: no CallbackHandler set");
		}

		try {
			// Use the statically set host and port.
			_host = s_Host;
			_port = s_Port;

			// initCredentials also splits a trailing @domain off the name, so _username and
			// _domain are both set from here on.
			_succeeded = initCredentials();
			if (!_succeeded) {
				return false;
			}
			// Each check below returns false before any connection is made; port 0 is the unset
			// default of s_Port.
			if (_host == null) {
				if (_debug) {
					System.out.println("Null host");
				}
				return false;

			}
			if (_port == 0) {
				if (_debug) {
					System.out.println("Null port");
				}
				return false;
			}
			if (_username == null) {
				if (_debug) {
					System.out.println("Null user");
				}
				return false;
			}
			if (_password == null) {
				if (_debug) {
					System.out.println("Null password");
				}
				return false;

			}

			try {

				// It is OK to hardcode the class ID
				String CLASS_IOMI = "2887e7d7-4780-11d4-879f-00c04f38f0db";
				BridgeServer server = new BridgeServer(CLASS_IOMI, _host, _port);
				// With encryption on, the policy is required and all content is covered.
				if (_encrypt) {
					server.setEncryptionPolicy("required");
					server.setEncryptionContent("all");
				}
				ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(
						server);
				ConnectionFactoryManager cxfManager = new ConnectionFactoryManager();

				// silence the connection factory logger unless debugging
				if (!_debug) {
					String loggerName = cxfManager
							.getFactoryLoggerName(cxfConfig);
					Logger logger = Logger.getLogger(loggerName);
					logger.setLevel(Level.OFF);
				}
				cxf = cxfManager.getFactory(cxfConfig);

				// The user's own name and password authenticate here; bad credentials surface
				// either as InvalidCredentialsException or as a message code tested in the generic
				// catch.
				cx = cxf.getConnection(_username, _password);
				org.omg.CORBA.Object cxObject = cx
						.getObject();
				// Narrows the generic CORBA reference to IOMI, which the metadata request later
				// uses for DoRequest.
				_cnxn = IOMIHelper.narrow(cxObject);
				if (MetadataServer.hasLogger())
					MetadataServer.getLogger().debug( "Connection successful.", getClass().getName());
				// wrap in _duplicate
				org.omg.CORBA.Object cnxnObject = _cnxn
						._duplicate();
				// ISecurity is narrowed from a duplicate of the same reference, so _cnxn and
				// _iSecurity reach one server object; ISecurity supplies GetIdentity.
				_iSecurity = ISecurityHelper
						.narrow(cnxnObject);
			} catch (InvalidCredentialsException ice) {
				if (MetadataServer.hasLogger())
					MetadataServer.getLogger().error( "CredentialException:  " + ice.getMessage(), getClass().getName());
				throw new CredentialException(ice.getMessage());
			} catch (FatalConnectionFactoryException fcfe) {
				// The message text decides the exception type: S250 and S249 map to the two
				// network subtypes, and anything else becomes a plain LoginException.
				String eText = fcfe.getMessage();
				if (MetadataServer.hasLogger())
					MetadataServer.getLogger().error( "FatalConnectionFactoryException:  " + eText, getClass().getName());
				if (eText.indexOf("S250") > -1) {
					// bad host
					throw new BadHostException(eText);
				}
				if (eText.indexOf("S249") > -1) {
					// no connection
					throw new ConnectRefusedException(eText);
				}
				throw new LoginException(eText);
			} catch (Throwable t) {
				// The whole cause chain is flattened together with class names. This lets the
				// tests below find a nested ConnectException or UnknownHostException by name even
				// when the outer throwable is generic.
				String eText = makeChainedMessage(t);
				if (eText != null) {
					if (MetadataServer.hasLogger())
						MetadataServer.getLogger().error( "Exception:  " + eText,  getClass().getName());
					if (eText.indexOf("1326") > -1) {
						// bad credentials
						throw new CredentialException(eText);
					}
					if (eText.indexOf("S214") > -1) { // network error
						if (eText.indexOf("ConnectException") > -1) {
							// no connection
							throw new ConnectRefusedException(eText);
						} else if (eText.indexOf("UnknownHostException") > -1) {
							// bad host
							throw new BadHostException(eText);
						}
						// other type of network problem
						throw new NetworkException(eText);

					}
				} else {
					eText = t.getClass().getName();
					if (MetadataServer.hasLogger())
						MetadataServer.getLogger().error( "Exception:  " + eText,  getClass().getName());
				}
				// Any text not matched above ends as a plain LoginException that carries the
				// flattened chain.
				throw new LoginException(eText);
			}
			try {
				if (MetadataServer.hasLogger())
					MetadataServer.getLogger().debug( "Getting identity.", getClass().getName());

				StringHolder identHolder = new StringHolder();
				// StringHolder is the CORBA out-parameter holder: the caller's identity arrives in
				// identHolder.value as a URN such as OMSOBJ:Person/ABC.
				_iSecurity.GetIdentity("", identHolder);
				String identString = identHolder.value;

				// UNKNOWN: means the account connected but has no person in the repository. Login
				// still succeeds, with a principal named unknown, only the typed-in credential,
				// and no groups or roles.
				if (identString.equals("UNKNOWN:")) {
					if (MetadataServer.hasLogger())
						MetadataServer.getLogger().warn( "The user " + _username + " is unknown in the repository.",  getClass().getName());
					_name = "unknown";

					OMIServerPrincipal p = new OMIServerPrincipal(_name);
					p.setDescription("");
					p.setUserId(_username);
					p.setHost(_host);
					p.setPort(_port);
					p.setDomain(_domain);
					p.setProtocol("omi");
					p.setPassword(_password);
					p.setBase(_defaultRepository);
					_principals.add(p);

					PFSPrincipal pfsp = new PFSPrincipal(_username + "@"
							+ _domain);
					_principals.add(pfsp);

					PFSCredential pc = new PFSCredential(_username, _password,
							_domain);
					_credentials.add(pc);
					_succeeded = true;
				} else {

					// This path returns false directly and never reaches the outer catch, so it
					// closes the connection and destroys the factory itself.
					if (!identString.startsWith("OMSOBJ:")) {
						if (MetadataServer.hasLogger())
							MetadataServer.getLogger().error("An invalid URN (" + identString + ") was returned.", getClass().getName());
						cx.close();
						cxf.getAdminInterface().destroy();
						return false;
					} else {
						if (MetadataServer.hasLogger())
							MetadataServer.getLogger().info("A valid URN (" + identString + ") was returned.", getClass().getName());

					}

					// Example: for OMSOBJ:Person/ABC, index is 6 and index2 is 13, so type is
					// Person and personId is ABC; type becomes the element name both in the
					// request and in the response path.
					int index = identString.indexOf(":");
					int index2 = identString.indexOf("/");
					String type = identString.substring(index + 1, index2);
					String personId = identString.substring(index2 + 1);

					// The request asks for the person's Name and Desc along with its Logins,
					// IdentityGroups, EmailAddresses and Locations. The IdentityGroup template
					// lists Logins and IdentityGroups again, and those are the two child lists
					// processGroups reads at each nested level.
					StringBuffer buffer = new StringBuffer();
					buffer.append("<GetMetadata>\n");
					buffer.append(" <Metadata>\n");
					buffer.append(" <").append(type).append(" Id=\"").append(
							personId).append("\" Name=\"\" Desc=\"\">\n");
					buffer.append(" <Logins/>\n");
					buffer.append(" <IdentityGroups/>\n");
					buffer.append(" <EmailAddresses/>\n");
					buffer.append(" <Locations/>\n");
					buffer.append(" </").append(type).append(">\n");
					buffer.append(" </Metadata>\n");
					buffer.append(" <NS>SAS</NS>\n");
					buffer.append(" <Flags>4</Flags>\n");
					buffer.append(" <Options>\n");
					buffer.append(" <Templates>\n");
					buffer.append(" <Login Name=\"\" UserId=\"\" Password=\"\" >\n");
					buffer.append(" <Domain/>\n");
					buffer.append(" </Login>\n");
					buffer.append(" <Email Name=\"\" Address=\"\" />\n");
					buffer
							.append(" <AuthenticationDomain Name=\"\" />\n");
					buffer
							.append(" <IdentityGroup Name=\"\" GroupType=\"\">\n");
					buffer.append(" <Logins/>");
					buffer.append(" <IdentityGroups/>");
					buffer.append(" </IdentityGroup>\n");
					buffer.append(" </Templates>\n");
					buffer.append(" </Options>\n");
					buffer.append("</GetMetadata>\n");
					if (_debug) {
						System.out.println(buffer.toString());
					}
					StringHolder outXMLHolder = new StringHolder();

					// Only the DoRequest call is timed, and the result is logged in milliseconds.
					long start = System.currentTimeMillis();
					_cnxn.DoRequest(buffer.toString(), outXMLHolder);
					long stop = System.currentTimeMillis();

					String outXML = outXMLHolder.value;

					if (MetadataServer.hasLogger())
						MetadataServer.getLogger().info("Retrieving person information took:  " + (stop - start) + " milliseconds.", getClass().getName());
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// do not resolve external entities in the server response
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					StringReader strReader = new StringReader(outXML);
					Document doc = db.parse(new InputSource(strReader));
					if (doc != null) {
						// The document's first child is taken as the GetMetadata root, and the
						// person element is looked up beneath it at Metadata/<type>, for example
						// Metadata/Person.
						Node node = doc.getFirstChild();
						Node pnode = getNode(node, "Metadata/" + type);
						Element element = (Element) pnode;
						// The person's Name attribute becomes the name of the OMIServerPrincipal;
						// the typed-in user and password are stored on that principal as well.
						_name = element.getAttribute("Name");

						OMIServerPrincipal p = new OMIServerPrincipal(_name);

						String description = element.getAttribute("Desc");
						if (description != null)
							p.setDescription(description);
						p.setUserId(_username);
						p.setHost(_host);
						p.setPort(_port);
						p.setDomain(_domain);
						p.setProtocol("omi");
						p.setPassword(_password);
						p.setBase(_defaultRepository);

						_principals.add(p);

						PFSPrincipal pfsp = new PFSPrincipal(_username + "@"
								+ _domain);
						_principals.add(pfsp);

						// Example: the typed name x@!*(generatedpassworddomain)*!@d is split by
						// initCredentials into user x@!*(generatedpassworddomain)*! and domain d,
						// so the credential here is built for x with an empty password.
						if (_username.indexOf("!*(generatedpassworddomain)*!") > -1) {
							// generated passwords are not kept in the credential
							String realUser = _username.substring(0, _username
									.indexOf("@!*(generatedpassworddomain)*!"));
							PFSCredential pc = new PFSCredential(realUser, "",
									_domain);
							_credentials.add(pc);
						} else {
							PFSCredential pc = new PFSCredential(_username,
									_password, _domain);
							_credentials.add(pc);
						}

						// Get any logins associated with the person
						Node lnode = getNode(pnode, "Logins");
						if (lnode != null) {
							NodeList loginList = lnode.getChildNodes();
							int mapSize = loginList.getLength();
							for (int loginIndex = 0; loginIndex < mapSize; loginIndex++) {
								Node loginNode = loginList.item(loginIndex);
								String loginType = loginNode.getNodeName();
								if (loginType.equalsIgnoreCase("Login")) {
									element = (Element) loginNode;
									String uid = element.getAttribute("UserID");
									String pw = element.getAttribute("Password");
									String domain = null;
									NodeList loginKids = loginNode
											.getChildNodes();
									int kidSize = loginKids.getLength();
									for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
										Node kidNode = loginKids
												.item(kidIndex);
										if (kidNode.getNodeName()
												.equalsIgnoreCase("Domain")) {
											NodeList domNodes = kidNode
													.getChildNodes();
											int domSize = domNodes.getLength();
											for (int domIndex = 0; domIndex < domSize; domIndex++) {
												Node domNode = domNodes
														.item(domIndex);
												if (domNode
														.getNodeName()
														.equalsIgnoreCase(
																"AuthenticationDomain")) {
													Element delement = (Element) domNode;
													domain = delement
															.getAttribute("Name");
												}
											}
											break; // kid loop
										}
									}
									if (_debug) {
										System.out
												.println("Adding credential: "
														+ uid
														+ " ***** "
														+ domain);
									}
									_credentials.add(new PFSCredential(uid, pw,
											domain));
								}
							}
						}

						// Group collection starts at depth 0 from the person node, and the groups'
						// logins also go into _credentials.
						processGroups(pnode, 0);
					}

				}
			} catch (Throwable t) {
				// Any failure after connecting becomes a LoginException with the original message,
				// which the outer catch rethrows after closing the connection.
				String eText = t.getMessage();
				if (eText != null) {
					if (_debug)
						System.err.println(eText);
				} else {
					if (_debug)
						System.err.println(t.getClass().getName());
				}
				throw new LoginException(t.getMessage());
			}
		} catch (Throwable e) {
			// Any failure in the whole login lands here: the connection and factory that exist are
			// torn down, then LoginException subtypes are rethrown and every other throwable becomes
			// a plain false.
			try {
				// Teardown errors are swallowed, so the caller sees the original failure rather
				// than a close error.
				if (cx != null)
					cx.close();
				if (cxf != null)
					cxf.getAdminInterface().destroy();

			} catch (Throwable t) {
			}
			finally {
				if (_debug)
					e.printStackTrace(System.out);
				if (e instanceof LoginException) {
					throw (LoginException) e;
				} else {
					return false;
				}
			}

		}

		// Reached only when both blocks finish without returning; the open factory, connection and
		// IOMI reference are handed to MetadataServer instead of being closed.
		MetadataServer.setLoginConnectionInfo(cxf, cx, _cnxn);

		_succeeded = true;
		return true;
	}

	/**
	 * Depth 0 is the person node and each nested group adds one, so groups are collected down to
	 * depth 100 and deeper ones are ignored. A group reached along two paths is added again;
	 * commit skips any principal the subject already contains.
	 */
	private void processGroups(Node pnode, int depth) {

		// avoid stack overflow while tracing down groups.
		if (depth > 100) {
			return;
		}
		// Get any groups associated with the person
		Node inode = getNode(pnode, "IdentityGroups");
		if (inode != null) {
			NodeList identList = inode.getChildNodes();
			int iMapSize = identList.getLength();
			for (int j = 0; j < iMapSize; j++) {
				Node identNode = identList.item(j);
				String identType = identNode.getNodeName();
				if (identType.equalsIgnoreCase("IdentityGroup")) {
					Element iElement = (Element) identNode;
					String iName = iElement.getAttribute("Name");
					PFSPrincipal grpPrincipal = new PFSPrincipal(iName);

					// if the identity is of GroupType role, add to roles,
					// otherwise add to groups.
					String groupType = iElement.getAttribute("GroupType");
					// A GroupType of Role, in any letter case, sends the group to _roles; any
					// other value, including an absent one, sends it to _groups.
					if (groupType.equalsIgnoreCase("Role")) {
						if (_debug)
							System.out.println("Adding Role: "
									+ grpPrincipal.getName());
						_roles.add(grpPrincipal);

					} else {
						if (_debug)
							System.out.println("Adding Group: "
									+ grpPrincipal.getName());
						_groups.add(grpPrincipal);
					}

					// Recursively add in this group's subgroups.
					processGroups(identNode, depth + 1);

					// Get any logins associated with each group
					Node lnode = getNode(identNode, "Logins");
					// Login entries are parsed the same way as the person's: the first Domain
					// child is used, the last AuthenticationDomain name wins, and the domain is
					// null when there is none.
					if (lnode != null) {
						NodeList loginList = lnode.getChildNodes();
						int mapSize = loginList.getLength();
						for (int i = 0; i < mapSize; i++) {
							Node loginNode = loginList.item(i);
							String loginType = loginNode.getNodeName();
							if (loginType.equalsIgnoreCase("Login")) {
								Element element = (Element) loginNode;
								String uid = element.getAttribute("UserID");
								String pw = element.getAttribute("Password");
								String domain = null;
								NodeList loginKids = loginNode.getChildNodes();
								int kidSize = loginKids.getLength();
								for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
									Node kidNode = loginKids.item(kidIndex);
									if (kidNode.getNodeName().equalsIgnoreCase(
											"Domain")) {
										NodeList domNodes = kidNode
												.getChildNodes();
										int domSize = domNodes.getLength();
										for (int domIndex = 0; domIndex < domSize; domIndex++) {
											Node domNode = domNodes
													.item(domIndex);
											if (domNode.getNodeName()
													.equalsIgnoreCase(
															"AuthenticationDomain")) {
												Element delement = (Element) domNode;
												domain = delement
														.getAttribute("Name");
											}
										}
										break; // kid loop
									}
								}
								if (_debug) {
									System.out.println("Adding credential: "
											+ uid + " ****** " + domain);
								}
								_credentials.add(new PFSCredential(uid, pw,
										domain));
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Matches child node names exactly and follows only the first match at each step, so a later
	 * sibling with the same name is never searched; one leading slash is dropped. Example:
	 * starting at GetMetadata with Metadata/Person gives firstElement Metadata and remainder
	 * Person, and the recursive call returns the first Person child or null.
	 */
	private Node getNode(Node start, String path) {

		// Given a starting node, recursively look for an element of a path (X/y/z).
		// Return the node if found, otherwise null.
		int index = path.indexOf("/");
		String firstElement = null;
		String remainder = null;

		if (index == 0) {
			path = path.substring(1);
			index = path.indexOf("/");
		}
		if (index < 0) {
			firstElement = path;

		} else {
			firstElement = path.substring(0, index);
			remainder = path.substring(index + 1);
		}

		NodeList nodeList = start.getChildNodes();
		int mapSize = nodeList.getLength();

		for (int i = 0; i < mapSize; i++) {

			Node mapNode = nodeList.item(i);
			if (mapNode.getNodeName().equals(firstElement)) {
				if (remainder == null) {
					return mapNode;
				} else {
					return getNode(mapNode, remainder);
				}

			}
		}

		return null;

	}

	/**
	 * Only logs and reports success; nothing that commit added is removed from the subject.
	 */
	public boolean logout() throws LoginException {
		if (MetadataServer.hasLogger())
			MetadataServer.getLogger().debug( "logout", getClass().getName());
		return true;

	}

	/**
	 * Copies the person principals, then groups, then roles into the subject's principals, and the
	 * credentials into its private credentials, adding each one only if it is not already there.
	 * Returns false only when _succeeded is false.
	 */
	public boolean commit() throws LoginException {
		if (MetadataServer.hasLogger())
			MetadataServer.getLogger().debug( "logout", getClass().getName());
		
		if (this._succeeded == false) {
			return false;
		}
		Iterator princIt = _principals.iterator();
		while (princIt.hasNext()) {
			PFSPrincipal p = (PFSPrincipal) princIt.next();
			if (!_subject.getPrincipals().contains(p)) {
				_subject.getPrincipals().add(p);
			}
		}
		princIt = _groups.iterator();
		while (princIt.hasNext()) {
			PFSPrincipal p = (PFSPrincipal) princIt.next();
			if (!_subject.getPrincipals().contains(p)) {
				_subject.getPrincipals().add(p);
			}
		}

		princIt = _roles.iterator();
		while (princIt.hasNext()) {
			PFSPrincipal p = (PFSPrincipal) princIt.next();
			if (!_subject.getPrincipals().contains(p)) {
				_subject.getPrincipals().add(p);
			}
		}

		if (_credentials.size() > 0) {
			Iterator it = _credentials.iterator();
			while (it.hasNext()) {
				PFSCredential pc = (PFSCredential) it.next();
				if (!_subject.getPrivateCredentials().contains(
						pc)) {
					_subject.getPrivateCredentials().add(pc);
				}
			}

			return true;
		} else {
			return true;
		}

	}

	/**
	 * Returns false only when the handler throws IOException or UnsupportedCallbackException. The
	 * name is trimmed and split at its last @: for example, a@b@c gives user a@b and domain c.
	 * Without an @ the domain is the empty string, which then appears in the user@domain
	 * principal.
	 */
	private boolean initCredentials() {
		boolean isOK = false;

		NameCallback nameCallback = new NameCallback("Name");
		PasswordCallback passwordCallback = new PasswordCallback("PWD", false);

		Callback[] callbacks = new Callback[] { nameCallback, passwordCallback };
		try {

			_callbackHandler.handle(callbacks);
			_username = nameCallback.getName().trim();
			_password = new String(passwordCallback.getPassword());

			// Split a trailing "@domain" off the username
			_domain = "";
			int index = _username.lastIndexOf("@");
			if (index > -1) {
				_domain = _username.substring(index + 1, _username.length());
				_username = _username.substring(0, index);
			}

			isOK = true;
		} catch (IOException e) {
			isOK = false;
		} catch (UnsupportedCallbackException e) {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Reports success without touching the lists, the subject or the connection.
	 */
	public boolean abort() throws LoginException {
		return true;
	}

	// allow metadata server to set the hostname; a null host makes login fail.
	public static void setHost(String host) {
		s_Host = host;
	}

	// allow metadata server to set the port; port 0 makes login fail.
	public static void setPort(int port) {
		s_Port = port;
	}

    /**
     * Joins each throwable in the cause chain as class:message followed by two spaces, and a null
     * message prints as null. Example: a RuntimeException with message a, caused by a
     * java.net.ConnectException with message b, gives "java.lang.RuntimeException:a
     * java.net.ConnectException:b  ".
     */
    private String makeChainedMessage(Throwable t) 
    {
        StringBuffer buffer = new StringBuffer(STRING_BUFFER_LENGTH);
        while (t != null) {
            buffer.append(t.getClass().getName());
            buffer.append(":");
            buffer.append(t.getMessage());
            buffer.append("  ");
            t = t.getCause();
        }

        return buffer.toString();
    }

	/**
	 * Wraps an optional properties bundle. A null stream or an IOException while reading leaves
	 * _prb null, and getString then returns a fixed text instead of throwing. With a bundle
	 * loaded, an absent key throws MissingResourceException, as PropertyResourceBundle.getString
	 * does.
	 */
	class MyResourceBundle {
		PropertyResourceBundle _prb;

		public MyResourceBundle(InputStream stream) {
			if (stream != null) {
				try {
					_prb = new PropertyResourceBundle(stream);
				} catch (IOException ioe) {
					_prb = null;
				}
			}
		}

		public String getString(String key) {
			if (_prb == null) {
				return "no bundle available";
			} else {
				return _prb.getString(key);
			}
		}
	}
}
