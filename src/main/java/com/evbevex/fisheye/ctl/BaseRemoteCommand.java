/*
 * Command-line client for the server's control socket: mainImpl strips the common options, lets a
 * subclass check the remaining arguments in processArgs, finds the control address in the
 * configuration file, then calls sendCommand. sendCommand sends the control key line, the
 * subclass's command lines and a closing empty line. It then prints every reply line to standard
 * error except the status pair, whose number becomes the exit code.
 */
package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.xmlbeans.XmlOptions;

public abstract class BaseRemoteCommand extends BaseCommand {

    /**
     * Arguments left after the common options are removed; processArgs reads them to decide
     * whether the command line is valid.
     */
    protected List<String> args = new ArrayList<String>();

    /**
     * Default implementation calls processArgs to resolve command line arguments, then
     * sends the command using sendCommand.
     *
     * @param argArray
     * @return error code
     */
    public int mainImpl(String[] argArray) {
        setupLogging(true);

        // Copied into a LinkedList because the list from Arrays.asList cannot change size.
        List<String> argList = new LinkedList<String>(Arrays.asList(argArray));
        if (!handleCommonArguments(argList, System.err)) {
            return EXIT_FAILURE;
        }
        args = argList;

        // With the default processArgs, any leftover argument fails here and the first one is
        // named.
        if (!processArgs()) {
            if (args.isEmpty()) System.err.println("Bad arguments");
            else System.err.println("Bad argument: " + args.get(0));
            return EXIT_FAILURE;
        }
        // Must equal the key the server read at startup, or the server closes the connection
        // without a reply.
        String key = ShutdownService.controlKey();
        String ctlBind = null;
        try {
            File cfgFile = AppConfig.getConfigurationFile();
            // A missing configuration file is only a warning; the default address below is then
            // used.
            if (cfgFile.isFile()) {
                ConfigDocument doc = RootConfig.parseDocument(AppConfig.getConfigurationFile(), new XmlOptions());
                ctlBind = doc.getConfig().getControlBind();
            } else {
                System.err.println("Warning: could not find " + AppConfig.getConfigurationFile());
            }
            // default to 127.0.0.1:8078
            if (ctlBind == null) {
                ctlBind = "127.0.0.1:8078";
            }
            // ctlBind is parsed in host:port form, as in the default.
            InetAddrPort port = new InetAddrPort(ctlBind);
            return sendCommand(port, key);
        } catch (ConnectException e) {
            System.err.println("FishEye not running? Problem connecting to " + ctlBind + " : " + e.getMessage());
        } catch (IOException e) {
            System.err.println("Problem connecting to " + ctlBind + " : " + e.getMessage());
        } catch (Exception e) {
            System.err.println("Problem connecting to " + ctlBind);
            e.printStackTrace();
        }
        return EXIT_FAILURE;
    }

    /**
     * implement to resolve command line parameters, this should set members etc as necessary.
     *
     * @return true if args are ok, false if not
     */
    protected boolean processArgs() {
        // Default accepts only an empty argument list; subclasses that take arguments override
        // this.
        return args.isEmpty();
    }

    /**
     * socket performer.
     *
     * @param port
     * @return error code
     * @throws Exception
     */
    public int sendCommand(InetAddrPort port, String key) throws Exception {
        // An address without a host part falls back to the local host.
        InetAddress addr = port.getInetAddress();
        if (addr == null) {
            addr = InetAddress.getLocalHost();
        }
        Socket s = new Socket(addr, port.getPort());
        s.setTcpNoDelay(true);
        OutputStream out = s.getOutputStream();
        out.write((key + "\r\n").getBytes());
        sendCommand(out);
        // The empty line ends the argument lines on the server side, such as the list of
        // repository names.
        out.write("\r\n".getBytes());
        out.flush();

        int status = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Reads until the server closes the socket. A line starting with the key means the next
        // line is the status: key, then "1", gives exit code 1. With no such pair the result stays
        // 0, and a later pair replaces an earlier one.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith(key)) {
                // A missing or non-numeric status line throws NumberFormatException, which
                // mainImpl reports as a connection problem.
                status = Integer.parseInt(in.readLine());
            } else {
                System.err.println(line);
            }
        }
        s.close();
        return status;
    }

    /**
     * Implement to write command to the stream
     *
     * @param out
     * @throws IOException
     */
    protected abstract void sendCommand(OutputStream out) throws IOException;
}
