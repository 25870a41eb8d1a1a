package com.coloros.changeover.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backup.core.clone.filter.Filter;

import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.ixlalor.backuprestore.utils.SDCardUtils;

import lib.clone.core.transfer.server.ClientFileServer;
import lib.common.transfer.core.client.FileClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The old phone (FileClient, role 0) and the new phone (ClientFileServer, role 1) in one JVM
 * over loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UsvSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Messages the old end reports through onMessage that are not flagged as received. The first
     * test expects the command and then the file here, in that order.
     */
    private final BlockingQueue<Message> oldPhoneDone = new LinkedBlockingQueue<>();
    /**
     * Everything the new end receives except command 1000. receivedNext() drains this queue and
     * discards entries of other types.
     */
    private final BlockingQueue<Message> newPhoneReceived = new LinkedBlockingQueue<>();
    /**
     * Released once by the old end's onDisconnected. The drop test waits on it after destroying
     * the server.
     */
    private final CountDownLatch oldPhoneDisconnected = new CountDownLatch(1);
    private CloneHelper oldPhone;
    private CloneHelper newPhone;

    @Before
    public void connect() throws Exception {
        // Binding port 0 lets the system pick a free port. try-with-resources closes this socket
        // right away, so only the port number is carried on through the property.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("changeover.port", String.valueOf(free.getLocalPort()));
        }
        // The nanoTime suffix gives each test its own source name, and both ends are created with
        // that same name.
        String source = "Loopback" + System.nanoTime();
        oldPhone = CloneManagerFactory.create(RuntimeEnvironment.getApplication(), source, 0);
        newPhone = CloneManagerFactory.create(RuntimeEnvironment.getApplication(), source, 1);
        oldPhone.getSession().addCallback(new ClientCallbackAdapter() {
            @Override
            public void onMessage(Message message) {
                // Only messages not flagged as received are queued, so the queue holds the results
                // of the old end's own sends.
                if (!message.received) {
                    oldPhoneDone.add(message);
                }
            }

            @Override
            public void onDisconnected() {
                oldPhoneDisconnected.countDown();
            }
        });
        newPhone.getSession().addCallback(new ClientCallbackAdapter() {
            @Override
            public void onMessageReceive(Message message) {
                // skip the version command each side sends on connecting
                if (!(message instanceof CommandMessage) || ((CommandMessage) message).getCommand() != 1000) {
                    newPhoneReceived.add(message);
                }
            }
        });

        // The singleton server is handed to the new end's session before prepare() and start().
        // disconnect() destroys the same instance after each test.
        ClientFileServer server = ClientFileServer.getInstance();
        newPhone.getSession().setFileServer(server);
        server.prepare();
        server.start();
        FileClient client = FileClient.getInstance();
        // The client is set to non-server mode and the loopback host, then attached to the old
        // end's session, all before init() and connect().
        client.setServerMode(false);
        client.setHost("127.0.0.1");
        oldPhone.getSession().setFileClient(client);
        client.init();
        client.connect();

        // Polls every 20 ms for up to 10 s until both ends hold the peer's version info. If the
        // deadline passes, the loop simply ends and the first test's version assertions fail.
        long deadline = System.currentTimeMillis() + 10000;
        while ((oldPhone.getVersionInfo() == null || newPhone.getVersionInfo() == null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @After
    public void disconnect() {
        // Runs after every test, including the drop test, which has already destroyed the server
        // once.
        ClientFileServer.getInstance().destroy();
    }

    @Test
    public void twoEndsExchangeVersionsCommandsAndFiles() throws Exception {
        // Each end's view of the peer version must equal the other end's local version, and the
        // new end's session must report capability 1009 as supported.
        assertTrue(oldPhone.getSession().isConnected());
        assertTrue(newPhone.getSession().isConnected());
        assertEquals(newPhone.getLocalVersion().asString(), oldPhone.getVersionInfo().asString());
        assertEquals(oldPhone.getLocalVersion().asString(), newPhone.getVersionInfo().asString());
        assertTrue(newPhone.getSession().getCapabilities().isSupported(1009));

        // Fills 300 KiB from a Random seeded with 7, so the content is identical on every run and
        // can be compared byte for byte after the transfer.
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        File source = folder.newFile("photo.jpg");
        Files.write(source.toPath(), content);
        // The destination lies under the app's internal SD directory. It is passed to the file
        // message as the target path, and the test reads the received file back from there.
        File target = new File(SDCardUtils.getInternalSdDirectory(RuntimeEnvironment.getApplication()), "received/DCIM/photo.jpg");
        UsvSession session = oldPhone.getSession();
        // Command 5 with arguments "1" and "3" is sent before the file. The assertions below
        // expect it to arrive first and to be reported done first.
        session.send(MessageFactory.INSTANCE.createMessage(5, new String[]{"1", "3"}, true));
        FileMessage sent = MessageFactory.INSTANCE.createFileMessage(source, target.getPath(), 1, true, "Files");
        sent.putExtra("last_modify_time", "1600000000");
        // the restore side's filter gives received files the sender's modify time
        newPhone.getConnection().getFilterChain().add(new Filter(4));
        // The filter was added to the receiving connection before this send, so it is already in
        // place when the file arrives.
        session.send(sent);

        // receivedNext() skips other types, so the command is found even if other messages arrive
        // ahead of it.
        Message command = receivedNext(CommandMessage.class);
        assertEquals(5, ((CommandMessage) command).getCommand());
        assertArrayEquals(new String[]{"1", "3"}, ((CommandMessage) command).getArgs());
        FileMessage file = (FileMessage) receivedNext(FileMessage.class);
        assertEquals(1, file.getSource());
        assertEquals("Files", file.getTag());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // The extra is in seconds, and the received file's time is in milliseconds: 1600000000 ×
        // 1000 = 1600000000000.
        assertEquals(1600000000000L, target.lastModified());

        // both come back to the sender as done, the file last
        assertTrue(oldPhoneDone.poll(10, TimeUnit.SECONDS) instanceof CommandMessage);
        // The very same FileMessage object comes back second, with its status set to done and
        // marked successful.
        assertEquals(sent, oldPhoneDone.poll(10, TimeUnit.SECONDS));
        assertEquals(Message.STATUS_DONE, sent.getStatus());
        assertTrue(sent.isSuccess());
        // Because command 5 arrived with "1" among its arguments, the new end now reports command
        // 5 enabled for "1".
        assertTrue(newPhone.getSession().isCommandEnabled(5, "1"));
    }

    @Test
    public void droppedConnectionReachesCallbackAndReconnectFailureIsReported() throws Exception {
        // Destroying the server drops the loopback connection, and that drop must reach the old
        // end's onDisconnected within 10 s.
        ClientFileServer.getInstance().destroy();
        assertTrue(oldPhoneDisconnected.await(10, TimeUnit.SECONDS));
        assertFalse(oldPhone.getSession().isConnected());

        // This error callback is registered only after the drop, so it sees just the reconnect
        // attempt, which must report ERROR_CONNECT_FAILED within 15 s.
        BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        oldPhone.getSession().addCallback(new ClientCallbackAdapter() {
            @Override
            public void onException(int code) {
                errors.add(code);
            }
        });
        FileClient.getInstance().connect();
        assertEquals(Integer.valueOf(UsvSession.ERROR_CONNECT_FAILED), errors.poll(15, TimeUnit.SECONDS));
    }

    /**
     * Waits up to 10 s for each message and fails on null. Messages of other types are consumed
     * and dropped, so a later call cannot see them.
     */
    private Message receivedNext(Class<?> type) throws InterruptedException {
        while (true) {
            Message message = newPhoneReceived.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            if (type.isInstance(message)) {
                return message;
            }
        }
    }
}
