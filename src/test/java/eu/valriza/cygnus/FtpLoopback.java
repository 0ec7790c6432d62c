/*
 * Starts a real Apache FtpServer on the loopback address with one user whose home is a given
 * folder, so FTP tests talk to a working server, and tests call stop when they are done. The
 * constructor picks a free port, stores the user through a properties-file user manager, and
 * installs a ftplet that answers a CWD with no path by refusing it with 501. The static waitFor
 * polls a condition while draining the Robolectric main looper. dialogWith builds on waitFor to
 * find a showing dialog, and CodeHandler records the message codes delivered on the main looper.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A real FTP server (Apache FtpServer) on 127.0.0.1 for the FTP tests, and the waits they share. */
class FtpLoopback {

	/**
	 * Credentials of the server's only user; tests log in with these same constants.
	 */
	static final String USER = "anna";
	static final String PASSWORD = "s3cret";

	/**
	 * Folder the user lands in at login, given write access below, so tests can put files there
	 * and check them on disk.
	 */
	final File home;
	final int port;
	private final FtpServer server;

	FtpLoopback(File home, File users) throws Exception {
		this.home = home;
		// Binding port 0 makes the OS choose a free port; the socket closes when the block ends,
		// so the FTP listener can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
		// The user manager keeps its users in this properties file, and save below writes the user
		// into it.
		umf.setFile(users);
		UserManager um = umf.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		// The only authority given is WritePermission, which lets the user write in its home.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		serverFactory.setUserManager(um);
		// CWD needs a path (RFC 959): refuse it without one, as common servers do.
		HashMap<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("cwd", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws java.io.IOException, org.apache.ftpserver.ftplet.FtpException {
				// Every other command, and a CWD that has a path, goes on to the server's normal
				// handling.
				if (!"CWD".equals(request.getCommand()) || request.hasArgument()) return FtpletResult.DEFAULT;
				session.write(new DefaultFtpReply(501, "Syntax error in parameters or arguments."));
				// SKIP keeps the server from running its own CWD handling after the 501 reply has
				// been written.
				return FtpletResult.SKIP;
			}
		});
		serverFactory.setFtplets(ftplets);
		server = serverFactory.createServer();
		// Once start returns, the listener is bound and accepts connections on port.
		server.start();
	}

	void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the engine works on a real thread). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Twenty-second deadline; past it, fail throws an AssertionError with "timed out" and ends
		// the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Idling runs what the engine's thread has posted to the main looper, and the sleep
			// gives that thread time to go on.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle after the condition holds runs anything that was posted together with the
		// last change.
		ShadowLooper.idleMainLooper();
	}

	/** The showing dialog that holds the view, once the engine has opened it. */
	static Dialog dialogWith(int i_view_id) throws InterruptedException {
		// One-element array, because the lambda cannot assign a local; if several showing dialogs
		// hold the view, the last one listed wins.
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(i_view_id) != null) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A handler that keeps the codes the engine sends. */
	static class CodeHandler extends Handler {
		/**
		 * Codes in arrival order, duplicates kept.
		 */
		final List<Integer> codes = new ArrayList<Integer>();
		/**
		 * Only messages with a non-null obj overwrite it, so it holds the most recent obj sent,
		 * not that of the last message.
		 */
		Object lastObj;

		CodeHandler() {
			// Bound to the main looper, so messages arrive only when a test idles it, for example
			// through waitFor.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
			if (msg.obj != null) lastObj = msg.obj;
		}
	}
}
