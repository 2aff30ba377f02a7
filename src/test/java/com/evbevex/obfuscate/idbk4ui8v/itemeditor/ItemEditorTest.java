package com.evbevex.obfuscate.idbk4ui8v.itemeditor;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.user.LoginEAV;
import com.evbevex.obfuscate.bbk4ui8v.parsing.Parser;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * The editor's window on an X display of its own: Xvfb on a free display number, the editor in a
 * second JVM that prints what the window shows.
 */
public class ItemEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensOnADatabaseAndListsItsItems() throws Exception {
        File dbFile = new File(tmp.getRoot(), "data0.bin");
        InfinityDbHandle db = DB0EAV.open(dbFile);
        LoginEAV logins = new LoginEAV(db.get());
        logins.addRememberMeCookie("alice", "r1");
        logins.addRememberMeCookie("bob", "r2");
        db.commit();
        db.close();

        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
        try {
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            assertNotNull("Xvfb gave no display number", display);
            File out = tmp.newFile("out.txt");
            ProcessBuilder editor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.desktop/java.awt=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"), ItemEditorTest.class.getName(), dbFile.getPath());
            editor.environment().put("DISPLAY", ":" + display.trim());
            editor.redirectErrorStream(true).redirectOutput(out);
            Process p = editor.start();
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
            }
            String shown = IOHelper.copyFileToString(out);
            assertTrue(shown, shown.contains("TITLE InfinityDB ItemEditor - " + dbFile.getPath()));
            assertTrue(shown, shown.matches("(?s).*ROW [^\n]*\"alice\".*"));
            assertTrue(shown, shown.matches("(?s).*ROW [^\n]*\"bob\".*"));
        } finally {
            xvfb.destroy();
            xvfb.waitFor();
        }
    }

    @Test
    public void parserReadsPmAfterASpace() throws Exception {
        Parser parser = new Parser("2024/3/5 3:15 pm");
        assertTrue(parser.matchSimpleNumericDate());
        Calendar cal = Calendar.getInstance();
        cal.setTime(parser.getMatchedDate());
        assertEquals(15, cal.get(Calendar.HOUR_OF_DAY));
    }

    /** Runs in the second JVM: opens the editor as its main does and prints the title and the rows it draws. */
    public static void main(String[] args) throws Exception {
        try {
            show(args);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    private static void show(String[] args) throws Exception {
        ItemEditor.main(args);
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof ItemEditor) {
                System.out.println("TITLE " + frame.getTitle());
                for (Component c : frame.getComponents()) {
                    if (c instanceof ItemPanel) {
                        final ItemPanel panel = (ItemPanel) c;
                        final Graphics g = mock(Graphics.class);
                        EventQueue.invokeAndWait(new Runnable() {
                            public void run() {
                                panel.paint(g);
                            }
                        });
                        ArgumentCaptor<String> rows = ArgumentCaptor.forClass(String.class);
                        verify(g, atLeastOnce()).drawString(rows.capture(), anyInt(), anyInt());
                        for (String row : rows.getAllValues()) {
                            System.out.println("ROW " + row);
                        }
                    }
                }
            }
        }
    }
}
