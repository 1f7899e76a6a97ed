package com.callenor.mt;

import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.Config;
import com.callenor.widgets.SccUtil;

import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;
import org.pushingpixels.substance.api.skin.SubstanceBusinessBlackSteelLookAndFeel;

/**
 * Start point of the application.
 */
public class StartApp {
    /**
     * Application's start point.
     * Loads look 'n' feel and customized frame (dialog).
     * Loads the user's configuration parameters from configuration file.
     * 
     * @param args
     *             application's argument(s) (optional).
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        // This must be set before any frame or dialog is created, so that windows get Substance
        // title bars and borders.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        // The look and feel, the resources and the frame are all built on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    UIManager.setLookAndFeel(new SubstanceBusinessBlackSteelLookAndFeel());
                    setFontPolicy();
                    // ActionsHelper reads default.language from Config when its class initializes,
                    // so Config is initialized before the resources and the frame.
                    Config.initialize(NEW_SCC_CFG_FILE);
                    SccAppResources.initialize();
                    new SccAppResources(MTSccUtil.APP_NAME, "com/callenor/mt/cmn/actions", "com/callenor/mt/gui/images/images");

                    final MainFrame frame = new MainFrame();
                    // Width is fixed at 1100; height is 92% of the screen, truncated, e.g. 1080
                    // gives 993.
                    frame.setSize(1100, (int)(0.92 * Toolkit.getDefaultToolkit().getScreenSize().height));
                    MTSccUtil.centerWindow(frame);
                    updateFromVersion132();
                    frame.doFileOpen(true);
                    frame.setVisible(true);
                    frame.setMotSysTray();

                    // Scrolling waits 200 ms on a separate thread so the frame is visible first;
                    // being a daemon, the thread never keeps the JVM alive.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(200);
                            } catch (Exception e) {
                            }
                            frame.doScrollToTodayDate();
                        }
                    };
                    thread.setDaemon(true);
                    thread.start();
                } catch (final Exception e) {
                    // Any setup failure lands here, not only a look and feel failure.
                    System.out.println("Money on Thread failed to start");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * In case of the first time you start the application
     * you grab user's configuration settings from Money on Thread v.1.3.2.
     * 
     * @return true if succeeds; otherwise false
     */
    public static boolean updateFromVersion132() {
        // The migration runs once; the flag is kept in the configuration.
        if (Config.isUpdatedFromVer132()) {
            return true;
        }

        String srcFolder = MainFrame.getProgramFiles() + "/Example Vendor/Money on Thread 1.3.2/resources";
        String destFolder = MainFrame.getUserFolder();
        
        try {
            if (SccUtil.copyFile(srcFolder, destFolder)) {
                try {
                    // Only the copied scc.properties is removed; the other copied resources stay
                    // in the user folder.
                    SccUtil.deleteFile(destFolder + "/scc.properties");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        } finally {
            Config.setUpdatedFromVer132();
            Config.update(NEW_SCC_CFG_FILE);
        }
        
        return true;
    }
    
    /**
     * This static initializer runs at class load, before main, so the path is ready for the event
     * thread task.
     */
    static final String NEW_SCC_CFG_FILE = MainFrame.getUserFolder() + "/" + Config.getDefaultSccCfgFileNm();


    /**
     * Change the font size for the app look 'n' feel.
     */
    protected static void setFontPolicy() {
        // Null restores the default policy, so the captured base set is Substance's own and sizes
        // do not grow on repeated calls.
        SubstanceLookAndFeel.setFontPolicy(null);
        final FontSet substanceCoreFontSet = SubstanceLookAndFeel.getFontPolicy().getFontSet("Substance", null);
        // Points added to every font size, e.g. 11 becomes 14.
        final int extraSize = 3;
        
        FontPolicy myFontPolicy = new FontPolicy() {
            @Override
            public FontSet getFontSet(String lafName, UIDefaults table) {
                // The same enlarged set is returned for every look and feel name; the defaults
                // table is not used.
                return new WrapperFontSet(substanceCoreFontSet, extraSize);
            }
        };
        try {
            SubstanceLookAndFeel.setFontPolicy(myFontPolicy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A font set that wraps another font set and provides larger versions
     * of the sizes from the original font sets.
     */
    private static class WrapperFontSet implements FontSet {
        private final FontSet delegate;
        private final int extra;
        public WrapperFontSet(FontSet delegate, int extra) {
            this.delegate = delegate;
            this.extra = extra;
        }
        
        @Override
        public FontUIResource getControlFont() {
            return getWrappedFont(delegate.getControlFont());
        }
        
        @Override
        public FontUIResource getMenuFont() {
            return getWrappedFont(delegate.getMenuFont());
        }
        
        @Override
        public FontUIResource getMessageFont() {
            return getWrappedFont(delegate.getMessageFont());
        }
        
        @Override
        public FontUIResource getSmallFont() {
            return getWrappedFont(delegate.getSmallFont());
        }

        @Override
        public FontUIResource getTitleFont() {
            return getWrappedFont(delegate.getTitleFont());
        }

        @Override
        public FontUIResource getWindowTitleFont() {
            return getWrappedFont(delegate.getWindowTitleFont());
        }

        /**
         * You get a new font, based on base.
         * 
         * @param base
         *             the font base (original font)
         * @return a new font based on original font to which you added extra values as font size.
         */
        private FontUIResource getWrappedFont(FontUIResource base) {
            FontUIResource result = new FontUIResource(base.getFontName(), base.getStyle(), base.getSize() + extra);
            return result;
        }
    }
}
