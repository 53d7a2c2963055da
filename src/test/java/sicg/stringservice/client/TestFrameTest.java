/*
 * Drives TestFrame on a real display against a fresh local string server for each test. The
 * unit-test tab sends requests, keeps a history, loops and shows errors; the replay tab plays
 * trace files and can be stopped. The frame is built and disposed on the event thread, actions are
 * queued on that thread, and the test thread polls widget state until a condition holds or ten
 * seconds pass.
 */
package sicg.stringservice.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sicg.standin.StandInServer;
import sicg.standin.StringServiceStandIn;

/** Drives the test window the way a user does; needs a display (Xvfb on CI). */
class TestFrameTest {
	StandInServer server;
	TestFrame frame;
	@TempDir Path dir;

	@BeforeEach
	void open() throws Exception {
		server = new StringServiceStandIn(0).start();
		// The frame is built and shown on the event thread before the test touches it; the port is
		// set afterwards because each test's server has its own.
		SwingUtilities.invokeAndWait(() -> {
			frame = new TestFrame();
			frame.setVisible(true);
		});
		frame.portField.setText(Integer.toString(server.getPort()));
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
		server.close();
	}

	/** A click or double click, delivered through the event queue as the toolkit does. */
	static void click(Component component) {
		// invokeLater queues the action instead of running it on the test thread, so the frame's
		// handler runs on the event thread and the test has to wait for its effect.
		EventQueue.invokeLater(() -> component.dispatchEvent(
				new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "")));
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10000 ms and fails with the description once that deadline
		// passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	@Test
	void unitTestTabSendsHistoryAndLoops() throws Exception {
		String hello = "1@0@5000@Test@TOUPPER@hello@";
		frame.requestField.setText(hello);
		click(frame.sendButton);
		// The request thread sets the reply, then its label.
		waitFor("reply", () -> frame.replyField.getText().equals("0[HELLO]") && !frame.replyLabel.getText().equals("Réponse"));
		assertTrue(frame.replyLabel.getText().matches("Réponse obtenue en \\d+ ms"), frame.replyLabel.getText());
		frame.replyField.setText("");
		// Sending the same request again shows its reply but adds no second history entry; a new
		// request goes to the top of the history.
		click(frame.sendButton);
		waitFor("reply sent again", () -> frame.replyField.getText().equals("0[HELLO]"));
		assertArrayEquals(new String[] {hello}, frame.historiqueList.getItems());
		frame.requestField.setText("1@1@5000@Test@TOUPPER@bye@");
		click(frame.sendButton);
		waitFor("second reply", () -> frame.replyField.getText().equals("0[BYE]"));
		assertArrayEquals(new String[] {"1@1@5000@Test@TOUPPER@bye@", hello}, frame.historiqueList.getItems());

		// Clicking the history list copies the selected entry, here the older request, back into
		// the request field.
		frame.historiqueList.select(1);
		click(frame.historiqueList);
		waitFor("history entry back in the request field", () -> frame.requestField.getText().equals(hello));

		// With the loop box ticked, sending starts a loop and turns the button into a stop button.
		// Clearing the reply and seeing it filled again shows that the loop keeps sending; a
		// second click ends it and restores the label.
		SwingUtilities.invokeAndWait(() -> frame.loopCheckBox.setSelected(true));
		click(frame.sendButton);
		waitFor("loop start", () -> frame.sendButton.getLabel().equals("Arrêter"));
		waitFor("first loop reply", () -> frame.replyField.getText().equals("0[HELLO]"));
		frame.replyField.setText("");
		waitFor("reply refreshed by the loop", () -> frame.replyField.getText().equals("0[HELLO]"));
		assertEquals("Arrêter", frame.sendButton.getLabel());
		click(frame.sendButton);
		waitFor("loop end", () -> frame.sendButton.getLabel().equals("Envoyer la requête"));
		assertFalse(frame.isLooping);

		SwingUtilities.invokeAndWait(() -> frame.loopCheckBox.setSelected(false));
		// A port that is not a number ends in a NumberFormatException, shown in red under the
		// error label.
		frame.portField.setText("port");
		click(frame.sendButton);
		waitFor("error in red", () -> frame.replyField.getText().contains("NumberFormatException")
				&& Color.red.equals(frame.replyField.getForeground()));
		assertEquals("Erreur", frame.replyLabel.getText());
	}

	@Test
	void replayTabReplaysAndStops() throws Exception {
		Path trace = dir.resolve("trace.txt");
		Files.writeString(trace, "header\n1\t7\tx\tx\tx\t1@0@5000@Test@TOUPPER@hello@\n"
				+ "1\t8\tx\tx\tx\t1@1@5000@Test@TOUPPER@a@b@\n");
		frame.tracesFile.setText(trace.toString());
		// The replay ends when requester is back to null; each of the two lines holds the id, a
		// number, the message and the reply.
		SwingUtilities.invokeAndWait(frame.replayButton::doClick);
		waitFor("replay end", () -> frame.requester == null && frame.execField.getText().split("\n").length == 2);
		String[] lines = frame.execField.getText().split("\n");
		assertTrue(lines[0].matches("7\t\\d+\t1@0@5000@Test@TOUPPER@hello@\t0\\[HELLO\\]"), lines[0]);
		assertTrue(lines[1].matches("8\t\\d+\t1@1@5000@Test@TOUPPER@a@b@\t0\\[A\\]\\[B\\]"), lines[1]);
		assertEquals("Rejouer", frame.replayButton.getText());

		// 20000 requests are enough for the stop to land before the end, so fewer output lines
		// show that the replay was cut short.
		StringBuffer longTrace = new StringBuffer("header\n");
		for (int i = 0; i < 20000; i++)
			longTrace.append("1\t" + i + "\tx\tx\tx\t1@" + i + "@5000@Test@TOUPPER@x@\n");
		Files.writeString(trace, longTrace);
		SwingUtilities.invokeAndWait(frame.replayButton::doClick);
		waitFor("replay start", () -> frame.replayButton.getText().equals("Arrêter"));
		SwingUtilities.invokeAndWait(frame.replayButton::doClick);
		waitFor("replay stop", () -> frame.replayButton.getText().equals("Rejouer") && frame.requester == null);
		assertTrue(frame.execField.getLineCount() < 20000, "stopped after " + frame.execField.getLineCount());

		// A missing file and a bad port are reported inside the click itself, so the assertions
		// need no wait.
		frame.tracesFile.setText(dir.resolve("missing.txt").toString());
		SwingUtilities.invokeAndWait(frame.replayButton::doClick);
		assertEquals("Fichier inconnu", frame.execField.getText());
		frame.portField.setText("port");
		SwingUtilities.invokeAndWait(frame.replayButton::doClick);
		assertEquals("Le numéro de port serveur est incorrect", frame.execField.getText());
	}
}
