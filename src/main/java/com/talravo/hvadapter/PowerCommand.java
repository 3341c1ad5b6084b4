package com.talravo.hvadapter;

import com.talravo.commons.FactoryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class PowerCommand {

	public String executePowerCommand(String params) throws Exception {
		FactoryBuilder.getLocation();
		String batchFilename = "PowerCommand.exe";
		return executeBatchFile(batchFilename, params);
	}

	public String executeBatchFile(String batchFilename, String params)
			throws Exception {
		if (!new File(batchFilename).exists()) {
			throw new Exception("Batch file doesn't exist: " + batchFilename);
		}
		String cmd = "cmd /c \"" + batchFilename + "\"";
		if (params != null && params.length() > 0) {
			cmd = cmd + " " + params;
		}
		System.out.println(cmd);
		return execute(cmd);
	}

	private String execute(String command) throws Exception {
		StringBuffer sbInput = new StringBuffer();
		StringBuffer sbError = new StringBuffer();

		String[] envs = new String[System.getenv().size()];
		int i = 0;
		for (Map.Entry<String, String> val : System.getenv().entrySet()) {
			envs[i++] = val.getKey() + "=" + val.getValue();
		}
		Runtime runtime = Runtime.getRuntime();
		Process proc = runtime.exec(command, envs);
		proc.getOutputStream().close();

		InputStream inputstream = proc.getInputStream();
		InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
		BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
		// collect the command's standard output
		String line;

		while ((line = bufferedreader.readLine()) != null) {
			sbInput.append(line + "\n");
			System.out.println(line);
		}

		// collect the command's error output
		inputstream = proc.getErrorStream();
		inputstreamreader = new InputStreamReader(inputstream);
		bufferedreader = new BufferedReader(inputstreamreader);
		while ((line = bufferedreader.readLine()) != null) {
			sbError.append(line + "\n");
		}

		if (sbError.length() > 0) {
			String err = sbError.toString();
			System.out.println("Error" + err);
		}

		return sbInput.toString();
	}

}
