/*
 * Runs an executable found as a class-path resource next to the program and returns its standard
 * output as text. executePowerCommand turns the resource into a file path, executeBatchFile checks
 * that the file exists and builds the argument list, and execute starts the process with a copy of
 * the current environment and reads both of its output streams. A nonzero exit code, or any text
 * at all on the error stream, becomes an exception that carries the error text.
 */
package com.talravo.hvadapter;

import com.talravo.commons.FactoryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class PowerCommand {

	public String executePowerCommand(String params) throws Exception {
		// PowerCommand.exe lies on the class path of the program's location
		URL exe = FactoryBuilder.getLocation().getResource("/PowerCommand.exe");
		// With no such resource the bare name is used, and executeBatchFile then checks it
		// relative to the working directory.
		String batchFilename = exe == null ? "PowerCommand.exe" : new File(
				exe.toURI()).getPath();
		return executeBatchFile(batchFilename, params);
	}

	public String executeBatchFile(String batchFilename, String params)
			throws Exception {
		if (!new File(batchFilename).exists()) {
			throw new Exception("Batch file doesn't exist: " + batchFilename);
		}
		List<String> cmd = new ArrayList<String>(Arrays.asList(batchFilename));
		if (params != null && params.length() > 0) {
			// Splitting on single spaces means quoted values are not kept together, and two spaces
			// in a row give an empty argument, e.g. "a  b" becomes a, "", b.
			cmd.addAll(Arrays.asList(params.split(" ")));
		}
		System.out.println(cmd);
		return execute(cmd.toArray(new String[0]));
	}

	private String execute(String[] command) throws Exception {
		StringBuffer sbInput = new StringBuffer();
		StringBuffer sbError = new StringBuffer();

		// The environment map is flattened to NAME=value strings, the form Runtime.exec takes.
		String[] envs = new String[System.getenv().size()];
		int i = 0;
		for (Map.Entry<String, String> val : System.getenv().entrySet()) {
			envs[i++] = val.getKey() + "=" + val.getValue();
		}
		Process proc = Runtime.getRuntime().exec(command, envs);
		// Closing the child's input tells it no input will come.
		proc.getOutputStream().close();
		// collect the command's error output while its standard output is read
		Thread errorReader = new Thread(() -> {
			Scanner errors = new Scanner(proc.getErrorStream());
			while (errors.hasNextLine()) {
				sbError.append(errors.nextLine() + "\n");
			}
			errors.close();
		});
		// Reading the error stream on its own thread keeps the child from stalling on a full error
		// pipe while this thread drains standard output.
		errorReader.start();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				proc.getInputStream()));
		// collect the command's standard output
		String line;

		while ((line = reader.readLine()) != null) {
			sbInput.append(line + "\n");
			System.out.println(line);
		}
		reader.close();
		// The join must come before the check below so that sbError holds all of the error output.
		errorReader.join();

		// Any text on the error stream counts as failure even when the exit code is 0.
		if (proc.waitFor() != 0 || sbError.length() > 0) {
			String err = sbError.toString();
			System.out.println("Error" + err);
			throw new Exception(err.trim());
		}

		return sbInput.toString();
	}

}
