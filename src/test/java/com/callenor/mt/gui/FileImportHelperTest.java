/*
 * Checks importing bank files into the base class's Checking account. Each import picks a
 * FileImportHelper method by file extension and runs it on the event thread, returning how many
 * activities were added; test files come from /import on the test classpath. Tests read the
 * activity models back to check descriptions, sums, income flag, categories and keys. They also
 * check that a file imported again adds zero, even after save and reopen, and that bad files put a
 * message in the status bar. A CSV export, imported into a second account, must give equal
 * activities.
 */
package com.callenor.mt.gui;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.newAccount;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.reopen;
import static com.callenor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callenor.AccountTestBase;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.widgets.StatusBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.Test;

public class FileImportHelperTest extends AccountTestBase {

	@Before
	public void useUsLocale() throws Exception {
		// Runs after the base class's @Before, so mgr_ is already the new account; every test here
		// starts with the US locale.
		onEdt(() -> mgr_.setLocale(Locale.US));
	}

	private static File file(String name) throws Exception {
		// The file must exist under /import on the test classpath, and toURI gives a usable path
		// only when the resources are plain files rather than jar entries.
		return new File(FileImportHelperTest.class.getResource("/import/" + name).toURI());
	}

	private int importFile(GraphManager mgr, String name) throws Exception {
		return importFile(mgr, file(name));
	}

	/** Imports the file as File > Import does for its extension. */
	private int importFile(final GraphManager mgr, final File file) throws Exception {
		final String name = file.getName();
		return onEdt(new Callable<Integer>() {
			public Integer call() {
				// Suffix checks are case-sensitive; any other name, such as bank.csv or a .txt
				// file, goes to the CSV importer.
				if (name.endsWith(".qif")) {
					return FileImportHelper.importQIFFile(frame_, mgr, file);
				} else if (name.endsWith(".qfx")) {
					return FileImportHelper.importQFXFile(frame_, mgr, file);
				} else if (name.endsWith(".ofx")) {
					return FileImportHelper.importOFXFile(frame_, mgr, file);
				}
				return FileImportHelper.importCSVFile(frame_, mgr, file);
			}
		});
	}

	private static Consumer<JDialog> choose(final File file) {
		return dialog -> {
			// approveSelection on the chooser inside the dialog accepts the file and closes that
			// dialog, which lets the modal command go on.
			JFileChooser chooser = find(dialog, JFileChooser.class, null);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	private String status() throws Exception {
		// The status text may be set after the import returns; this polls until it is non-empty,
		// then reads it once more, and waitUntil gives up after 20 seconds without throwing.
		waitUntil(() -> find(frame_, StatusBar.class, null).getText().length() > 0);
		return onEdt(() -> find(frame_, StatusBar.class, null).getText());
	}

	@Test
	public void qifRecordsWithCategories() throws Exception {
		// Two records are added: the first is Salary ACME in OtherIncome, the second an expense of
		// 45.9 in Others.
		assertEquals(2, importFile(mgr_, "activities.qif"));
		List<GraphObjectModel> imported = activities(mgr_);
		assertEquals("Salary ACME", imported.get(0).getDescription());
		assertSame(Category.OtherIncome, imported.get(0).getType());
		assertEquals("Weekly groceries", imported.get(1).getDescription());
		assertEquals(45.9, imported.get(1).getSum(), 0.0);
		assertEquals(Boolean.FALSE, imported.get(1).getAdded());
		assertSame(Category.Others, imported.get(1).getType());
		// View index 3 must carry an HTML tooltip that starts with Expense.
		assertTrue(mgr_.getGraphViews()[3].getToolTipText().startsWith("<html>Expense"));
		assertEquals("2026-01-20", MTSccUtil.getShortStringFrom(imported.get(1).getDate()));
		// the same file again adds nothing
		assertEquals(0, importFile(mgr_, "activities.qif"));
	}

	@Test
	public void ofxInBothForms() throws Exception {
		assertEquals(2, importFile(mgr_, "statement.ofx"));
		// The one-line qfx adds two more, giving four activities, the second of which keeps the
		// instance key T2.
		assertEquals(2, importFile(mgr_, "oneline.qfx"));
		List<GraphObjectModel> imported = activities(mgr_);
		assertEquals("Salary ACME", imported.get(0).getDescription());
		assertSame(Category.OtherIncome, imported.get(0).getType());
		assertEquals(Boolean.FALSE, imported.get(1).getAdded());
		assertEquals("T2", imported.get(1).getInstanceKey());
		assertSame(Category.Others, imported.get(1).getType());
		assertEquals("Fuel", imported.get(2).getDescription());
		assertEquals(60.0, imported.get(2).getSum(), 0.0);
		assertSame(Category.Others, imported.get(2).getType());
		assertEquals(1495.0, mgr_.getGraphViews()[8].getModel().getSum(), 0.0);
		// Importing statement.ofx again still adds nothing after the qfx records were added.
		assertEquals(0, importFile(mgr_, "statement.ofx"));
	}

	@Test
	public void wrongFilesAreReported() throws Exception {
		assertEquals(0, importFile(mgr_, "noheader.ofx"));
		// status() waits and reads separately for each of the two checks on the same message.
		assertTrue(status().startsWith("The file ") && status().endsWith("noheader.ofx is not in the expected format"));
		File noAmount = File.createTempFile("bank", ".csv");
		// Expects zero additions from this two-row file, whose second row has both amount columns
		// empty.
		Files.write(noAmount.toPath(), "2026-01-05,Salary,,1500.00\n2026-01-06,Note,,\n".getBytes("UTF-8"));
		assertEquals(0, importFile(mgr_, noAmount));

		File other = File.createTempFile("statement", ".txt");
		// The Import menu opens a file chooser; choosing a .txt file must end with a "Cannot
		// import" status instead of an import.
		FutureTask<List<JDialog>> answers = answer(choose(other));
		action(frame_, MainFrame.MENU_FILE_IMPORT);
		answers.get(20, TimeUnit.SECONDS);
		assertEquals("Cannot import the file " + other.getAbsolutePath(), status());
	}

	@Test
	public void bankAndCreditCardLayouts() throws Exception {
		assertEquals(2, importFile(mgr_, "bank.csv"));
		assertEquals(2, importFile(mgr_, "creditcard.csv"));
		List<GraphObjectModel> imported = activities(mgr_);
		assertEquals("Rent", imported.get(1).getDescription());
		assertEquals(Boolean.FALSE, imported.get(1).getAdded());
		assertEquals(700.0, imported.get(1).getSum(), 0.0);
		assertEquals("Coffee shop", imported.get(2).getDescription());
		assertEquals(4.5, imported.get(2).getSum(), 0.0);
		assertSame(Category.OtherIncome, imported.get(3).getType());

		// again in this session, and again after a save and a reopen: nothing new
		assertEquals(0, importFile(mgr_, "bank.csv"));
		// Saved on the event thread before reopen, so the second frame reads a data file that
		// holds the imports.
		onEdt(() -> frame_.doFileSave());
		final MainFrame reopened = reopen();
		// The reopened frame's first account must still detect both files as already imported.
		assertEquals(0, importFile(reopened.getGraphManager(0), "bank.csv"));
		assertEquals(0, importFile(reopened.getGraphManager(0), "creditcard.csv"));
		onEdt(() -> reopened.dispose());
	}

	@Test
	public void exportedCsvImportsBack() throws Exception {
		importFile(mgr_, "statement.ofx");
		importFile(mgr_, "creditcard.csv");
		// Named without an extension; the import below expects the export at this path plus .csv.
		File export = new File(Files.createTempDirectory("mot-export").toFile(), "checking");
		FutureTask<List<JDialog>> answers = answer(choose(export));
		action(frame_, MainFrame.MENU_FILE_EXPORT_CSV);
		answers.get(20, TimeUnit.SECONDS);

		// A second account tab, also set to the US locale, receives the exported file.
		GraphManager copy = newAccount(frame_, "Copy");
		onEdt(() -> copy.setLocale(Locale.US));
		// Four is the two activities from statement.ofx plus the two from creditcard.csv.
		assertEquals(4, importFile(copy, new File(export.getPath() + ".csv")));
		List<GraphObjectModel> original = activities(mgr_);
		List<GraphObjectModel> imported = activities(copy);
		for (int i = 0; i < 4; i++) {
			// The description is the failure message; equality is GraphObjectModel.equals between
			// each original and its imported copy.
			assertTrue(imported.get(i).getDescription(), original.get(i).equals(imported.get(i)));
		}
	}
}
