package com.minetro.startup;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs shell commands on the device: a silent package install, or any one command line.
 */
public class TaskRunner {
    private static TaskRunner instance;

    public static TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public boolean install(String apkPath) {
        // -r replaces an installed package. The path goes into the command line as given.
        return runCommand("pm install -r " + apkPath);
    }

    /**
     * Waits for the command and logs its output; true when it exits with 0.
     */
    public boolean runCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            // Closing stdin tells the command that no input will come, so it cannot block on a
            // read.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is drained before waitFor, so a full pipe cannot stall the command. Only
            // standard output is read.
            while ((line = reader.readLine()) != null) {
                Logger.log(line);
            }
            int code = process.waitFor();
            Logger.log(command + " exit:" + code);
            return code == 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        // Any exception, an interrupted wait included, gives false.
        return false;
    }
}
