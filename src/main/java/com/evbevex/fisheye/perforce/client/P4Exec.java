/*
 * Runs the p4 command-line client as a child process for one repository and hands its output to
 * callers. setup builds an argument prefix from the repository info. Each execute method copies
 * that prefix, appends options and the command, and runs a P4Process whose processOutput is
 * overridden for each case: piping raw bytes, calling a visitor, parsing field-format lines or
 * grouping ztag lines. If a command returns a non-null status and a password is configured, the
 * command is retried once after a fresh login. startProcess and finishProcess record the running
 * process and thread under the instance lock, so cancel can stop it from another thread.
 */
package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4RepositoryInfo;
import com.evbevex.fisheye.util.Throttle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P4Exec {
  private static final int BUF_SIZE = 1024;
  /**
   * Timeouts are in milliseconds. They are used only when the repository's command timeout is
   * zero.
   */
  private static final int DEFAULT_LOGIN_TIMEOUT = 30 * 1000;
  private static final int DEFAULT_EXEC_TIMEOUT = 10 * 60 * 1000;  // 10 mins
  /**
   * Upper limit, in characters, for a ztag value built from continuation lines.
   */
  private static final int MAX_FIELD_SIZE = 50000;

  /**
   * Static and shared by all instances. setup copies it into commandRoot, so a change only affects
   * instances created afterwards.
   */
  private static String p4Executable = "p4";

  private List<String> commandRoot;
  private Throttle throttle;
  /**
   * True only when both a username and a password are configured. It turns on login and the retry
   * after a failed command.
   */
  private boolean requiresLogin;
  private P4RepositoryInfo repoInfo;
  private final long loginCommandTimeout;
  private final long execCommandTimeout;
  /**
   * Null unless the repository is unicode. In that case it is "UTF-8", matching the "-C utf8"
   * option added in setup.
   */
  private String encoding = null;


  public static void setP4Executable(String executable) {
    p4Executable = executable;
  }

  public static String getP4Executable() {
    return p4Executable;
  }

  public P4Exec(P4RepositoryInfo repoInfo, Throttle throttle) throws P4ClientException {
    super();
    this.throttle = throttle;
    this.repoInfo = repoInfo;
    if (repoInfo.getCommandTimeout() != 0) {
      this.loginCommandTimeout = repoInfo.getCommandTimeout();
      this.execCommandTimeout = repoInfo.getCommandTimeout();
    } else {
      this.loginCommandTimeout = DEFAULT_LOGIN_TIMEOUT;
      this.execCommandTimeout = DEFAULT_EXEC_TIMEOUT;
    }
    setup();
  }

  private void setup() throws P4ClientException {
    commandRoot = new ArrayList<String>();
    commandRoot.add(p4Executable);
    commandRoot.add("-p");
    commandRoot.add(repoInfo.getServer() + ":" + repoInfo.getPort());
    if (repoInfo.isUnicode()) {
      commandRoot.add("-C");
      commandRoot.add("utf8");
      encoding = "UTF-8";
    }
    if (repoInfo.getUsername() != null) {
      commandRoot.add("-u");
      commandRoot.add(repoInfo.getUsername());
      
      if (repoInfo.getPassword() != null) {
        requiresLogin = true;
      }
    }
  }

  /**
   * Returns null on success or when no login is needed, otherwise a message starting "Unable to
   * login: ". The password is given to P4Process as the process input. Any Throwable is logged and
   * turned into a status instead of being thrown.
   */
  public String login() {
    String status = null;
    if (requiresLogin) {
      List<String> commandArgs = new ArrayList<String>(commandRoot);
      commandArgs.add("login");
      P4CliUtils.dumpCommandLine("[" + repoInfo.getRepositoryDescriptor() + "]", commandArgs);
      String[] args = commandArgs.toArray(new String[commandArgs.size()]);
      P4Process process = new P4Process(args, repoInfo.getPassword(), loginCommandTimeout, encoding) {
        protected void processOutput(InputStream is) throws IOException, P4ClientException {
          // login command - just closes the process output - no handling required
          is.close();
        }
      };
      try {
        startProcess(process);
        status = finishProcess(process);
        if (status != null) {
          status = "Unable to login: " + status;
        }
      } catch (Throwable e) {
        Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Exception when logging in", e);
        status = "Unable to login: " + e.getClass().getName() + ":" + e.getMessage();
      }
    }
    return status;
  }

  private String executeStreamCommand(final String[] cmdArray,
                                      String input,
                                      final P4Visitor.ProcessOutputVisitor visitor)
      throws P4ClientException {
    P4Process process = new P4Process(cmdArray, input, execCommandTimeout, encoding) {
      protected void processOutput(InputStream is) throws IOException, P4ClientException {
        visitor.visit(this, is);
      }
    };
    startProcess(process);
    return finishProcess(process);
  }

  /**
   * processOutput copies the process output into the pipe, and this method copies the pipe's
   * reading end into out. Closing pos in the finally block ends the stream that copyStream is
   * reading.
   */
  private String executeStreamCommand(final String[] cmdArray,
                                      String input,
                                      final OutputStream out)
      throws P4ClientException {
    String exitStatus = null;
    PipedInputStream pis = new PipedInputStream();
    try {
      final PipedOutputStream pos = new PipedOutputStream(pis);
      final P4Process process = new P4Process(cmdArray, input, execCommandTimeout, encoding) {
        protected void processOutput(InputStream is) throws IOException, P4ClientException {
          byte[] buffer = new byte[BUF_SIZE];
          BufferedInputStream bis = null;
          try {
            bis = new BufferedInputStream(is);
            int numRead;
            while ((numRead = bis.read(buffer)) >= 0) {
              pos.write(buffer, 0, numRead);
            }
            pos.flush();
          } finally {
            IOHelper.close(bis);
            IOHelper.close(pos);
          }
        }
      };
      startProcess(process);
      try {
        IOHelper.copyStream(pis, out);
      } catch (IOException e) {
        // Closing the reading side lets the writer fail instead of blocking on a full pipe.
        IOHelper.close(pis);
        // Still calls finishProcess so the current process and thread fields are cleared before
        // the error is rethrown as a P4ClientException.
        finishProcess(process);
        throw e;
      }
      exitStatus = finishProcess(process);
    } catch (IOException e) {
      throw new P4ClientException(e);
    } finally {
      IOHelper.close(pis);
    }
    return exitStatus;
  }

  /**
   * Retries at most once. If the login itself fails, its message is returned in place of the
   * command's status.
   */
  private String processCommand(String[] cmdArray, String input, P4OutputProcessor processor) throws P4ClientException {
    String exitStatus;
    exitStatus = rawProcessCommand(cmdArray, input, processor);
    if (exitStatus != null && requiresLogin) {
      Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Command failed with status = " + exitStatus + " - retrying with fresh login");
      exitStatus = login();
      if (exitStatus == null) {
        exitStatus = rawProcessCommand(cmdArray, input, processor);
      }

    }
    return exitStatus;
  }

  /**
   * Sends both output and the final status through the processor, so the processor can flush its
   * last pending item in complete and rewrite the status.
   */
  private String rawProcessCommand(final String[] cmdArray, String input, final P4OutputProcessor processor) throws P4ClientException {
    final P4Process process = new P4Process(cmdArray, input, execCommandTimeout, encoding) {
      protected void processOutput(InputStream is) throws IOException, P4ClientException {
        processor.processOutput(this, is);
      }

      @Override
      protected String complete(String exitStatus) throws P4ClientException {
        return processor.complete(exitStatus);
      }
    };
    startProcess(process);
    return finishProcess(process);
  }

  /**
   * Volatile so that cancel's unlocked loop check on another thread sees updates made under the
   * lock.
   */
  private volatile P4Process currentProcess;
  private volatile Thread executingThread;

  /**
   * throttle.apply runs under the lock, so starts on one instance happen one at a time. The fields
   * are set before start so cancel can reach a starting process, and they are reset if start
   * throws.
   */
  private void startProcess(P4Process process) throws P4ClientException {
    synchronized (this) {
      throttle.apply();
      executingThread = Thread.currentThread();
      currentProcess = process;
      boolean started = false;
      try {
        process.start();
        started = true;
      } finally {
        if (!started) {
          currentProcess = null;
          executingThread = null;
        }
      }
    }
  }

  /**
   * The finally block clears the fields even when finish throws.
   */
  private String finishProcess(P4Process process) throws P4ClientException {
    try {
      return process.finish();
    } finally {
      synchronized (this) {
        currentProcess = null;
        executingThread = null;
      }
    }
  }

  /**
   * Argument order is the shared prefix, then the processor's format option, then "-x -" when
   * there is input, then the command. The input text itself is passed to the process separately.
   */
  private String[] setUpCommand(List<String> command, String commandInput, P4Processor processor) {
    List<String> commandArgs = new ArrayList<String>(commandRoot);
    if (processor != null && processor.getFormatOption() != null) {
      commandArgs.add(processor.getFormatOption());
    }

    if (commandInput != null) {
      commandArgs.add("-x");
      commandArgs.add("-");
      Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Command input: " + commandInput);
    }
    commandArgs.addAll(command);
    P4CliUtils.dumpCommandLine("[" + repoInfo.getRepositoryDescriptor() + "]", commandArgs);
    String[] args = commandArgs.toArray(new String[commandArgs.size()]);
    return args;
  }


  public String executeAndStream(List<String> command,
                                 String input,
                                 OutputStream out) throws P4ClientException {
    String exitStatus;
    String[] args = setUpCommand(command, input, null);
    exitStatus = executeStreamCommand(args, input, out);
    if (exitStatus != null && requiresLogin) {
      exitStatus = login();
      if (exitStatus == null) {
        exitStatus = executeStreamCommand(args, input, out);
      }

    }
    return exitStatus;
  }

  public String executeAndStream(List<String> command,
                                 String input,
                                 P4Visitor.ProcessOutputVisitor visitor) throws P4ClientException {
    String exitStatus;
    String[] args = setUpCommand(command, input, null);
    exitStatus = executeStreamCommand(args, input, visitor);
    if (exitStatus != null && requiresLogin) {
      exitStatus = login();
      if (exitStatus == null) {
        exitStatus = executeStreamCommand(args, input, visitor);
      }

    }
    return exitStatus;
  }

  public String executeCommand(List<String> command, final P4OutputProcessor processor) throws P4ClientException {
    String[] cmdArray = setUpCommand(command, null, processor);
    return processCommand(cmdArray, null, processor);
  }

  /**
   * Field-format parsing: a "Name: value" line starts a field and lines starting with a tab
   * continue it. For "Desc:", "\tfoo", "\tbar", non-streaming emits one field "foo\nbar", while
   * streaming emits "foo" and then "bar" under the same name.
   */
  public String executeFieldCommand(List<String> command, final boolean streamFieldLines, final P4FieldProcessor processor) throws P4ClientException {
    String[] cmdArray = setUpCommand(command, null, processor);
    return processCommand(cmdArray, null, new P4OutputLineProcessor(encoding) {
      private String fieldName;
      private String fieldValue;

      public void processLine(String line) {
        if (line.startsWith("#")) return;

        if (line.startsWith("\t") && fieldName != null) {
          if (streamFieldLines) {
            processField();
            fieldValue = line.substring(1);
          } else if (fieldValue != null) {
            fieldValue = fieldValue + "\n";
            fieldValue = fieldValue + line.substring(1);
          } else {
            fieldValue = line.substring(1);
          }
        } else {
          // new field
          if (line.trim().length() == 0) {
            // skip blank lines
            return;
          }
          // we are starting a new field - first finish off the last field
          processField();
          int colonIndex = line.indexOf(':');
          if (colonIndex != -1) {
            fieldName = line.substring(0, colonIndex);
            // Skips the colon and the character after it, so "Status: new" gives "new". "Status:"
            // gives null, which is dropped unless tab lines follow.
            if (line.length() >= colonIndex + 2) {
              fieldValue = line.substring(colonIndex + 2);
            } else {
              fieldValue = null;
            }
          }
        }


      }

      @Override
      public String complete(String exitStatus) {
        // process the last field
        processField();
        return exitStatus;
      }

      // Emits only when both name and value are set. fieldName is kept, so later tab lines still
      // attach to it.
      private void processField() {
        if (fieldName != null && fieldValue != null) {
          processor.processField(fieldName, fieldValue);
        }
        fieldValue = null;
      }

    });
  }


  public String executeZTagCommand(List<String> command, String keyTag, final P4ZTagProcessor processor) throws P4ClientException {
    return executeWithInput(command, null, keyTag, processor);
  }

  /**
   * Ztag parsing: each "... key value" line stores a value in the current group. With a keyTag,
   * every line carrying that key closes the previous group and opens a new one, so lines before
   * the first keyTag are not stored. Without a keyTag, all lines go into one group.
   */
  public String executeWithInput(List<String> command, String commandInput, final String keyTag, final P4ZTagProcessor processor) throws P4ClientException {
    String[] cmdArray = setUpCommand(command, commandInput, processor);
    // callback object to handle output - takes it line by line to interpret it as zTag output
    return processCommand(cmdArray, commandInput, new P4OutputLineProcessor(encoding) {
      private Map<String, String> currentGroup = null;
      private String currentKey = null;
      private StringBuilder otherOutput = new StringBuilder();


      public void processLine(String ztagLine) throws P4ClientException {
        if (ztagLine.trim().length() == 0) return; // ignore blank lines
        if (keyTag == null && currentGroup == null) {
          // no key tag specified so just load all properties into the group
          currentGroup = new HashMap<String, String>();
        }

        if (ztagLine.startsWith("... ")) {
          // new key, parse it
          String line = ztagLine.substring(4);
          ParsePosition pos = new ParsePosition(0);
          currentKey = P4CliUtils.getWord(line, pos);
          // For "... change 123", getWord returns "change" and leaves the index at 6. Skipping one
          // separator gives "123". A key with no value stores nothing.
          if (pos.getIndex() < line.length()) {
            // we got a value on the info too
            String value = line.substring(pos.getIndex() + 1);
            if (keyTag != null && currentKey.equals(keyTag)) {
              if (currentGroup != null) {
                // pass the last set of groups onto the processor
                processor.processGroup(currentGroup);
              }
              // create a new group
              currentGroup = new HashMap<String, String>();
            }
            if (currentGroup != null) {
              currentGroup.put(currentKey, value);
            }
          }
        } else if (currentKey != null && currentGroup != null) {
          String currentValue = currentGroup.get(currentKey);
          if (currentValue == null) {
            currentValue = "";
          }
          // only add if we are less than the max
          if (currentValue.length() < MAX_FIELD_SIZE) {
            currentValue = currentValue + "\n" + ztagLine;
            if (currentValue.length() > MAX_FIELD_SIZE) {
              // truncate if too long
              currentValue = currentValue.substring(0, MAX_FIELD_SIZE);
            }

            currentGroup.put(currentKey, currentValue);
          }
        } else {
          // we have not started with a key yet - must be something in the command output
          otherOutput.append(ztagLine).append('\n');
        }
      }

      // A failing status gets any stray non-ztag output appended. The last open group is flushed
      // here, since only a later keyTag line would flush it during parsing.
      public String complete(String exitStatus) throws P4ClientException {
        if (exitStatus != null) {
          exitStatus = exitStatus + " : " + otherOutput.toString();
        }
        if (currentGroup != null) {
          processor.processGroup(currentGroup);
        }
        currentGroup = null;
        return exitStatus;
      }
    });
  }

  /**
   * Stores the absolute path in the shared static executable.
   */
  public static void setupExecutable(File p4ExecutableFile) throws ConfigException {
    if (p4ExecutableFile.exists()) {
      setP4Executable(p4ExecutableFile.getAbsolutePath());
    } else {
      throw new ConfigException("P4 executable does not exist at configured location: " + p4ExecutableFile.getAbsolutePath());
    }
  }

  /**
   * Repeats while a process is recorded: it cancels the process, sleeps 10 seconds while holding
   * the lock, then interrupts the executing thread. It stops once finishProcess clears the fields.
   * An interrupt during the sleep is ignored and the loop continues.
   */
  public void cancel() {

    while (currentProcess != null) {
      try {
        synchronized (this) {
          if (currentProcess != null) {
            currentProcess.cancel();
            Thread.sleep(10 * 1000);
            executingThread.interrupt();
          }
        }
      } catch (InterruptedException e) {
        // ignored
      }
    }
  }
}
