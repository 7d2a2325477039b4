/*
 * Runs ClientConServer against a local XMPP server, starting it first through the stubs/xmpp
 * script when nothing answers on port 5222. One test logs in, adds a contact without a group and
 * then with one, sends a subscription request, and closes the connection; the other checks that a
 * wrong password fails. Roster changes arrive from the server some time after each call, so the
 * tests poll the roster through entry() until the expected state shows. The connection is closed
 * after each test so the next one starts from a new connection.
 */
package com.torsavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torsavio.Backend;

/** ClientConServer against stubs/xmpp (prosody on torsavio.xmpp:5222, users alice/secret and bob/secret). */
@RunWith(RobolectricTestRunner.class)
public class ClientConServerTest {

    /**
     * Also used as the JID domain, so accounts are named alice@HOST and bob@HOST.
     */
    private static final String HOST = System.getProperty("torsavio.xmpp", "127.0.0.1");

    @BeforeClass
    public static void server() throws Exception {
        // If a connection to the port succeeds, the server is already running; try-with-resources
        // closes the probe socket before returning.
        try (Socket s = new Socket(HOST, 5222)) {
            return;
        } catch (Exception closed) {
            // The script must exit with 0, or every test in the class fails here.
            assertEquals(0, new ProcessBuilder("stubs/xmpp", "start").inheritIO().start().waitFor());
        }
    }

    @After
    public void close() throws Exception {
        ClientConServer.closeConnection();
    }

    private static RosterEntry entry(String jid) {
        // Scans every roster entry for the bare JID and returns null when none matches, which the
        // waits treat as not arrived yet.
        for (RosterEntry e : ClientConServer.getAllEntries(ClientConServer.roster)) {
            if (e.getUser().equals(jid)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void logsInAddsContactsAndCloses() throws Exception {
        assertTrue(ClientConServer.login(RuntimeEnvironment.getApplication(), "alice", "secret"));
        final XMPPConnection conn = ClientConServer.getConnection();
        assertTrue(conn.isAuthenticated());
        // The bound JID is the bare JID followed by a slash and a resource name.
        assertTrue(conn.getUser().startsWith("alice@" + HOST + "/"));

        final String bob = "bob@" + HOST;
        assertTrue(ClientConServer.addUser(ClientConServer.roster, bob, "Bob"));
        Backend.waitFor(() -> entry(bob) != null && entry(bob).getGroups().isEmpty());
        assertEquals("Bob", entry(bob).getName());
        // Adding the same JID again with a group updates the same entry, which then holds exactly
        // that one group.
        assertTrue(ClientConServer.addUser(ClientConServer.roster, bob, "Bob", "Friends"));
        Backend.waitFor(() -> entry(bob) != null && entry(bob).getGroups().size() == 1);
        assertEquals("Friends", entry(bob).getGroups().iterator().next().getName());

        // A subscription request to someone outside the roster: the server lists them as pending.
        final String carol = "carol@" + HOST;
        assertTrue(ClientConServer.addUserForSubscribe(carol));
        Backend.waitFor(() -> entry(carol) != null);
        assertEquals(RosterPacket.ItemStatus.SUBSCRIPTION_PENDING, entry(carol).getStatus());

        // A closed connection stays closed, and getConnection then makes a new one that is
        // connected but not yet logged in.
        ClientConServer.closeConnection();
        assertFalse(conn.isConnected());
        XMPPConnection fresh = ClientConServer.getConnection();
        assertNotSame(conn, fresh);
        assertTrue(fresh.isConnected());
        assertFalse(fresh.isAuthenticated());
    }

    @Test
    public void wrongPasswordReturnsFalse() throws Exception {
        // A wrong password is reported as false rather than thrown, and the connection it used
        // remains unauthenticated.
        assertFalse(ClientConServer.login(RuntimeEnvironment.getApplication(), "alice", "wrong"));
        assertFalse(ClientConServer.getConnection().isAuthenticated());
    }
}
