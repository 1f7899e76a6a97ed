/*
 * Before each test, a visible main frame is built through TestSupport and an account named
 * "Checking" is created through Account > New. The frame and that account's graph manager are kept
 * in fields for subclasses, and the frame is disposed after each test. Subclasses run frame
 * commands whose dialogs are answered by steps prepared beforehand, and read the account's
 * activity models back.
 */
package com.callenor;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.newAccount;
import static com.callenor.TestSupport.newFrame;
import static com.callenor.TestSupport.onEdt;

import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.GraphObjectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;

/**
 * Tests on the main frame with one account, "Checking".
 */
public abstract class AccountTestBase {
	protected MainFrame frame_;
	protected GraphManager mgr_;

	@Before
	public void openAccount() throws Exception {
		frame_ = newFrame();
		mgr_ = newAccount(frame_, "Checking");
	}

	@After
	public void closeFrame() throws Exception {
		onEdt(() -> frame_.dispose());
	}

	/** Runs the command and waits for its dialogs to be answered. */
	protected List<JDialog> run(String command, FutureTask<List<JDialog>> answers) throws Exception {
		// The answers task must be started before this call: action blocks in invokeAndWait until
		// the command returns, which a modal dialog delays until a step answers it; get throws
		// TimeoutException after 20 seconds.
		action(frame_, command);
		return answers.get(20, TimeUnit.SECONDS);
	}

	/** The account's activities, in the thread's order. */
	protected static List<GraphObjectModel> activities(GraphManager mgr) {
		List<GraphObjectModel> list = new ArrayList<GraphObjectModel>();
		for (GraphView view : mgr.getGraphViews()) {
			// Other view kinds returned by getGraphViews are skipped, so only activity models are
			// listed, in the order that array gives.
			if (view instanceof ActivityView) {
				list.add(view.getModel());
			}
		}
		return list;
	}
}
