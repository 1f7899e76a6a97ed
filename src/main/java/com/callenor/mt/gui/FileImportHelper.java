/*
 * Imports bank transactions from OFX-style (also used for ASO, QBO and QFX), QIF and three CSV
 * layouts into a GraphManager. Each record becomes a GraphObjectModel with an absolute amount, a
 * trimmed description, a date and a category, and sometimes an instance key. The model is wrapped
 * in an ActivityView and passed to addActivity only when existsActivity returns false; the methods
 * return how many were added. importCSVFile reads the lines once and tries the Mot, bank and
 * credit-card CSV parsers in turn, relying on each wrapping any failure in an IOException. The
 * file-based importers report problems through MainFrame.errorMsg and return a count instead of
 * throwing.
 */
package com.callenor.mt.gui;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.widgets.SccUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields; every method is static and works only through its arguments.
 */
public class FileImportHelper {

    /**
     * ASO files go through the OFX reader, so they too must start with an OFXHEADER: line.
     */
    public static int importASOFile(MainFrame mf, GraphManager gManager, File fIn) {
        return importOFXFile(mf,gManager,fIn);
    }

    /**
     * Treats every line, the first included, as a four-column row of date, description, debit and
     * credit. Any failure, from a row with too few columns to an unparsable amount or date, ends
     * the import with an IOException that names the file and keeps the original as its cause. Rows
     * handled before the failure have already been passed to addActivity.
     */
    public static int importCSVBankFile(GraphManager gManager, List<String> lines, String name) throws IOException {
        try {
            int index = 0;
            int ret = 0;
            String date, desc, debit, credit;
            for ( String line : lines ) {
                double sum = 0.0d;
                String[] cols = getCCValues(line);
                date = cols[0];
                desc = cols[1];
                debit = cols[2]; // neg
                credit = cols[3];

                boolean income = false;
                if ( !SccUtil.isEmptyString(debit) ) {
                    income = false;
                    // Debit is checked first, so a row with both amounts counts as an expense. The
                    // negation only records direction here: for a debit of 12.5 the sum is -12.5,
                    // income stays false and the model receives 12.5.
                    sum = -1.0d * MTSccUtil.parse2Double(debit, gManager.getLocale());
                } else if ( !SccUtil.isEmptyString(credit) ) {
                    income = true;
                    sum = MTSccUtil.parse2Double(credit, gManager.getLocale());
                } else {
                    // A row with neither amount makes the bank layout fail.
                    throw new IllegalArgumentException();
                }

                GraphObjectModel model = new GraphObjectModel(income, gManager);
                model.setSum(Math.abs(sum));
                model.setDescription(MTSccUtil.trimSpaces(desc));
                if ( income ) {
                    model.setType(Category.OtherIncome);
                } else {
                    model.setType(Category.Others);
                }
                // Three date forms are tried in turn: the manager's locale, then YYYYMMDD, then
                // getDateFromString. Only a failure of the last reaches the outer catch.
                try {
                    model.setDate(MTSccUtil.getDate(date,gManager.getLocale()));
                } catch (Exception e) {
                    try {
                        model.setDate(MTSccUtil.getDateYYYYMMDD(date));
                    } catch (Exception e1) {
                        model.setDate(MTSccUtil.getDateFromString(date));
                    }
                }
                ActivityView act = new ActivityView(gManager,model);
                // ret counts only activities for which existsActivity returned false, so rows the
                // manager already matches are skipped, not counted.
                if ( !gManager.existsActivity(act)) {
                    gManager.addActivity(act);
                    ret++;
                }
                index++;
            }
            return ret;
        } catch (Exception e) {
            throw new IOException(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"),name),e);
        }
    }

    /**
     * Expects a header row, then rows of at least five columns: date in column 0, description in
     * column 2 and a signed amount in column 4. Columns 1 and 3 are ignored. Failures are wrapped
     * in an IOException as in the bank layout.
     */
    public static int importCSVCreditCardFile(GraphManager gManager, List<String> lines, String name) throws IOException {
        try {
            int index = 0;
            int ret = 0;
            String date, desc, amount = "";
            for ( String line : lines ) {
                // skip the header line
                if ( index == 0 ) {
                    index++;
                    continue;
                }
                double sum = 0.0d;
                String[] cols = getCCValues(line);
                date = cols[0];
                desc = cols[2];
                amount = cols[4];

                sum = MTSccUtil.parse2Double(amount, gManager.getLocale());

                // A zero amount is skipped without creating a model. Otherwise the sign picks the
                // side: an amount of -12.5 gives income false, sum 12.5 and the Others category.
                if ( Double.compare(sum, 0.0d) == 0 ) {
                    continue;
                }
                boolean income = false;
                if ( Double.compare(sum, 0.0d) > 0 ) {
                    income = true;
                }

                GraphObjectModel model = new GraphObjectModel(income, gManager);
                model.setSum(Math.abs(sum));
                model.setDescription(MTSccUtil.trimSpaces(desc));
                if ( income ) {
                    model.setType(Category.OtherIncome);
                } else {
                    model.setType(Category.Others);
                }
                try {
                    model.setDate(MTSccUtil.getDate(date,gManager.getLocale()));
                } catch (Exception e) {
                    try {
                        model.setDate(MTSccUtil.getDateYYYYMMDD(date));
                    } catch (Exception e1) {
                        model.setDate(MTSccUtil.getDateFromString(date));
                    }
                }

                ActivityView act = new ActivityView(gManager, model);
                if ( !gManager.existsActivity(act)) {
                    gManager.addActivity(act);
                    ret++;
                }
                index++;
            }
            return ret;
        } catch (Exception e) {
            throw new IOException(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"),name),e);
        }
    }

    /**
     * Returns the count from the first CSV layout that succeeds, or 0 after an error message when
     * all three fail.
     */
    public static int importCSVFile(MainFrame mf, GraphManager gManager, File fIn) {
        RandomAccessFile raf = null;
        String line = null;
        List<String> lines = new ArrayList<String>();
        int ret;
        eof:
        {
            try {
                // RandomAccessFile.readLine turns each byte into one char, so a multi-byte
                // character in a description arrives as several chars.
                raf = new RandomAccessFile(fIn,"r");
                while ( true ) {
                    line = SccUtil.trimAll(raf.readLine());
                    if ( line == null ) {
                        // Parsing starts only once the whole file is in the list. Any IOException
                        // from the Mot layout falls into the catch below, which reuses the same
                        // list for the other layouts.
                        return importCSVMotFile(gManager, lines, fIn.getName());
                    }
                    lines.add(line);
                }
            } catch (IOException e) {
                // fall back to the other CSV layouts
                try {
                    // A read error also arrives in this catch, so the fallbacks then run on the
                    // lines read so far. Activities that a layout added before it failed stay
                    // added when the next layout runs.
                    return importCSVBankFile(gManager, lines, fIn.getName());
                } catch (IOException e1) {
                    try {
                        // Only this last layout's count goes through ret and the return after the
                        // try block.
                        ret = importCSVCreditCardFile(gManager, lines, fIn.getName());
                    } catch (IOException e1a) {
                        // Shows the message of the first exception, from the Mot layout or from
                        // reading, not from the later layouts. break eof skips return ret, so the
                        // method returns 0.
                        mf.errorMsg(e.getMessage());
                        break eof;
                    }
                }
             } finally {
                // The finally block also runs for the returns inside the try and catch, so the
                // file is closed on every path.
                try {
                    if ( raf != null ) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
        // Reached only through break eof, after every layout has failed.
        return 0;
    }

    /**
     * Reads five columns per line, with no header skip. The date must parse with getDateYYYYMMDD,
     * and the category comes from the type column instead of the sign. Any failure is wrapped in
     * an IOException naming the file.
     */
    public static int importCSVMotFile(GraphManager gManager, List<String> lines, String fileName) throws IOException {
        try {
            int index = 0;
            int ret = 0;
            String date, desc, amount, instanceKey,type = "";
            for ( String line : lines ) {
                /*
                "Date","Description","Amount","Type","InstanceKey"
                 */
                double sum = 0.0d;
                String[] cols = getCCValues(line);
                date = cols[0];
                desc = cols[1];
                amount = cols[2];
                type = cols[3];
                instanceKey = cols[4];
                sum = MTSccUtil.parse2Double(amount, gManager.getLocale());

                // Unlike the credit-card layout, a zero amount is kept and becomes a non-income
                // activity with sum 0.
                boolean income = false;
                if ( Double.compare(sum, 0.0d) > 0 ) {
                    income = true;
                }
                GraphObjectModel model = new GraphObjectModel(income, gManager);
                model.setDate(MTSccUtil.getDateYYYYMMDD(date));
                model.setSum(Math.abs(sum));
                model.setDescription(MTSccUtil.trimSpaces(desc));
                // The type column must be a name that Category.valueOf accepts. Otherwise the
                // exception aborts this layout, and importCSVFile moves on to the next one.
                model.setType(Category.valueOf(type));
                model.setInstanceKey(instanceKey);
                ActivityView act = new ActivityView(gManager,model);
                if ( !gManager.existsActivity(act)) {
                    gManager.addActivity(act);
                    ret++;
                }
                index++;
            }
            return ret;
        } catch (Exception e) {
            throw new IOException(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"),fileName),e);
        }
    }

    /**
     * Scans the file one line at a time. It accepts transactions written on one line or spread
     * over one tag per line. Any exception stops the scan, prints a message and returns the count
     * so far. An empty file returns 0 with no message.
     */
    public static int importOFXFile(MainFrame mf, GraphManager gManager, File fIn) {
        RandomAccessFile raf = null;
        String line = null;
        int index = 0;
        int ret=0;
        String date = "", amount = "", instanceKey = "", desc = "", trnType = "";
        eof:
        {
            try {
                raf = new RandomAccessFile(fIn,"r");
                while ( true ) {
                    line = SccUtil.trimAll(raf.readLine());
                    if ( line == null ) {
                        break eof;
                    }
                    if ( index == 0 ) {
                        // The header text must be at the very start of the first line. Otherwise
                        // the method reports a wrong format and returns 0, and the finally block
                        // still closes the file.
                        if ( line.indexOf("OFXHEADER:") != 0) {
                            mf.errorMsg(String.format(ActionsHelper.getString("WRONG_FILE_FORMAT"),fIn.getAbsolutePath()));
                            return 0;
                        }
                    } else if ( line.startsWith("<STMTTRN>") ) {
                        // whole transaction on a single line
                        try {
                            // Each value runs from the end of its tag to the next '<'. A missing
                            // tag makes index1 -1, so the substring start falls after index2 and
                            // throws. A tag with no '<' after it throws the same way, and either
                            // case skips the transaction through the continue below.
                            int index1 = line.indexOf("<DTPOSTED>");
                            int index2 = line.indexOf('<',index1 + 1);
                            // Only the first eight characters, the YYYYMMDD part of the timestamp,
                            // are kept. A shorter value throws and skips the transaction.
                            date = line.substring(index1 + "<DTPOSTED>".length(),index2).substring(0,8);

                            index1 = line.indexOf("<TRNAMT>");
                            index2 = line.indexOf('<',index1 + 1);
                            amount = line.substring(index1 + "<TRNAMT>".length(),index2);

                            index1 = line.indexOf("<FITID>");
                            index2 = line.indexOf('<',index1 + 1);
                            instanceKey = line.substring(index1 + "<FITID>".length(),index2);

                            index1 = line.indexOf("<NAME>");
                            index2 = line.indexOf('<',index1 + 1);
                            desc = line.substring(index1 + "<NAME>".length(),index2);
                        } catch (Exception e) {
                            // This skips index++, but index is only compared with 0, so nothing
                            // changes after the first line.
                            continue;
                        }
                        // Parsed outside the inner try, so a non-numeric TRNAMT reaches the outer
                        // catch and ends the whole import. TRNTYPE is not read in this form: an
                        // amount of -12.50 gives an Others activity with sum 12.5.
                        double sum = Double.valueOf(amount).doubleValue();
                        GraphObjectModel model = new GraphObjectModel(Double.compare(sum, 0.0d) > 0, gManager);
                        model.setSum(Math.abs(sum));
                        model.setDescription(MTSccUtil.trimSpaces(desc));
                        model.setType(model.getAdded() ? Category.OtherIncome : Category.Others);
                        model.setInstanceKey(instanceKey);
                        model.setDate(MTSccUtil.getDateYYYYMMDD(date));

                            ActivityView act = new ActivityView(gManager, model);
                            if ( !gManager.existsActivity(act)) {
                                gManager.addActivity(act);
                                ret++;
                            }
                    }else if ( line.startsWith("<DTPOSTED>") ) {
                        // These tag lines only store values; an activity is created at </STMTTRN>.
                        // The values are never cleared, so a block without a tag reuses the
                        // previous block's value. A DTPOSTED shorter than eight characters throws
                        // and ends the import.
                        date = line.substring("<DTPOSTED>".length()).trim().substring(0,8);
                    } else if ( line.startsWith("<TRNTYPE>") ) {
                        trnType = line.substring("<TRNTYPE>".length()).trim();
                    } else if ( line.startsWith("<TRNAMT>") ) {
                        amount = line.substring("<TRNAMT>".length()).trim();
                    } else if ( line.startsWith("<FITID>") ) {
                        instanceKey = line.substring("<FITID>".length()).trim();
                    } else if ( line.startsWith("<NAME>") ) {
                        desc = line.substring("<NAME>".length()).trim();
                    } else if ( line.startsWith("</STMTTRN>") ) {
                        double sum = Double.valueOf(amount).doubleValue();
                        // Only positive DEBIT amounts change sign. TRNAMT 25.00 with DEBIT becomes
                        // -25, giving an Others activity with sum 25; a negative amount keeps its
                        // sign whatever the type.
                        if ( sum > 0.0d && "DEBIT".equals(trnType) ) {
                            sum *= -1d;
                        }
                        GraphObjectModel model = new GraphObjectModel(Double.compare(sum, 0.0d) > 0, gManager);
                        model.setSum(Math.abs(sum));
                        model.setDescription(MTSccUtil.trimSpaces(desc));
                        model.setType(model.getAdded() ? Category.OtherIncome : Category.Others);
                        model.setInstanceKey(instanceKey);
                        model.setDate(MTSccUtil.getDateYYYYMMDD(date));

                            ActivityView act = new ActivityView(gManager, model);
                            if ( !gManager.existsActivity(act)) {
                                gManager.addActivity(act);
                                ret++;
                            }

                    }
                    index++;
                }
            } catch (Exception e) {
                // Activities added before the failure stay added, and the method returns their
                // count.
                e.printStackTrace();
                mf.errorMsg(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"),fIn.getName()));
            } finally {
                try {
                    if ( raf != null ) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * QBO files share the OFX reader and its OFXHEADER: check.
     */
    public static int importQBOFile(MainFrame mf, GraphManager gManager, File fIn) {
        return importOFXFile(mf,gManager,fIn);
    }

    /**
     * QFX files share the OFX reader and its OFXHEADER: check.
     */
    public static int importQFXFile(MainFrame mf, GraphManager gManager, File fIn) {
        return importOFXFile(mf,gManager,fIn);
    }

    /**
     * Reads records field by field: each line's first character tags a field, and a ^ line closes
     * the record and creates an activity. There is no header check. The field values carry over to
     * the next record unless that record sets them again.
     */
    public static int importQIFFile(MainFrame mf, GraphManager gManager, File fIn) {
        RandomAccessFile raf = null;
        String line = null;
        int ret = 0;
        String date = "", amount = "", Ref = "", payee = "", memo = "";
        eof:
        {
            try {
                raf = new RandomAccessFile(fIn,"r");
                while ( true ) {
                    line = SccUtil.trimAll(raf.readLine());
                    if ( line == null ) {
                        break eof;
                    }

                    if ( line.startsWith("!") ) {
                        // Account Header
                    } else if ( line.startsWith("D") ) {
                        date = line.substring(1).trim();
                    } else if ( line.startsWith("N") ) {
                        Ref = line.substring(1).trim();
                    } else if ( line.startsWith("P") ) {
                        payee = line.substring(1).trim();
                    } else if ( line.startsWith("T") ) {
                        amount = line.substring(1).trim();
                    } else if ( line.startsWith("A") ) {
                        // Address
                    } else if ( line.startsWith("M") ) {
                        memo = line.substring(1).trim();
                        // Whichever text is longer becomes the description, in line order. P
                        // "Shop" followed by M "Shop north branch" gives "Shop north branch", but
                        // a P line after the M line overwrites it.
                        if ( memo.length() > payee.length() ) {
                            payee = memo;
                        }
                    } else if ( line.startsWith("^") ) {
                        // Grouping commas, as in 1,500.00, are dropped.
                        double sum = Double.valueOf(amount.replace(",", "")).doubleValue();
                        // The amount must be a plain number once commas are removed. Otherwise the
                        // outer catch ends the import.
                        GraphObjectModel model = new GraphObjectModel(Double.compare(sum, 0.0d) > 0, gManager);
                        model.setSum(Math.abs(sum));
                        model.setDescription(MTSccUtil.trimSpaces(payee));
                        model.setType(model.getAdded() ? Category.OtherIncome : Category.Others);
                        model.setInstanceKey(Ref);
                        // Dates are parsed only with the manager's locale, with no YYYYMMDD
                        // fallback. A failure stops the import through the outer catch.
                        model.setDate(MTSccUtil.getDate(date,gManager.getLocale()));

                        ActivityView act = new ActivityView(gManager, model);
                        if ( !gManager.existsActivity(act)) {
                            gManager.addActivity(act);
                            ret++;
                        }
                    } else if ( line.trim().length() > 0 ) {
                        // Each unrecognised non-empty line gets its own error message and the scan
                        // goes on. Blank lines are skipped without a message.
                        mf.errorMsg(ActionsHelper.getString("UNKNOWN_QIF_LINE") + " " + line);
                    }
                }
            } catch (Exception e) {
                // Activities added before the failure stay added, and the method returns their
                // count.
                e.printStackTrace();
                mf.errorMsg(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"),fIn.getName()));
            } finally {
                try {
                    if ( raf != null ) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Splits one CSV line into trimmed columns; the count is one more than the number of commas
     * outside quotes. For "A, B", 5 ,"" the result is A, B then 5 then an empty string.
     */
    private static String[] getCCValues(String line) {
        // Only commas outside double quotes split, and a trailing empty column is kept.
        String[] cols = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        for ( int i = 0 ; i < cols.length ; i++ ) {
            cols[i] = SccUtil.trimAll(cols[i]);
            int len = cols[i].length();
            // After trimming, one pair of surrounding quotes is stripped and doubled inner quotes
            // become single ones.
            if ( len > 0 && cols[i].charAt(0) == '"' && cols[i].charAt(len-1) == '"' ) {
                // A column that is a single quote character matches both the first and last test,
                // so substring(1, 0) throws. The callers' catch turns that into their IOException.
                cols[i] = cols[i].substring(1,len-1).replace("\"\"", "\"");
            }
        }
        return cols;
    }
}
