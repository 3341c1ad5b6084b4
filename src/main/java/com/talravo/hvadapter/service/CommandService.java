/*
 * Exposes management queries and actions, each building a command string, running it through
 * executeCommand and turning its text output into a JSON array. An optional pool id adds a
 * -Pool_id filter. Machine and user names go into parenthesised Get-DesktopVM and Get-User lookups
 * whose machine_id or sid feeds the outer command. Each public operation catches exceptions,
 * prints them and goes on with a null result, which transToJson turns into an empty array instead
 * of passing the error on.
 */
package com.talravo.hvadapter.service;

import com.talravo.commons.bean.DynaDataBean;
import com.talravo.hvadapter.PowerCommand;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class CommandService implements ICommandService {

	@Override
	public String executeCommand(String cmd) throws Exception {
		// PowerCommand has no fields, so a new one per call shares nothing between runs.
		PowerCommand command = new PowerCommand();
		return command.executePowerCommand(cmd);
	}

	@Override
	public String getVCenter() {
		String cmd = "Get-ViewVC";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getPool() {
		String cmd = "Get-Pool";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getPool(String poolId) {
		String cmd = null;
		// A null or empty id sends the same unfiltered Get-Pool as getPool().
		if (poolId == null || poolId.length() == 0) {
			cmd = "Get-Pool";
		} else {
			cmd = "Get-Pool -Pool_id " + poolId;
		}
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getDesktopInPool(String poolId) {
		String cmd = null;
		// A null or empty id lists every desktop VM without the pool filter.
		if (poolId == null || poolId.length() == 0) {
			cmd = "Get-DesktopVM";
		} else {
			cmd = "Get-DesktopVM -Pool_id " + poolId;
		}
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getActiveSessionInPool(String poolId) {
		String cmd = null;
		// A null or empty id lists every remote session without the pool filter.
		if (poolId == null || poolId.length() == 0) {
			cmd = "Get-RemoteSession";
		} else {
			cmd = "Get-RemoteSession -Pool_id " + poolId;
		}
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getDesktop(String name) {
		// The name is appended as it is, so a null name becomes the literal text null.
		String cmd = "Get-DesktopVM -Name " + name;
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String updateDesktopOwnership(String machine, String user) {
		// PowerCommand later splits this on spaces, so machine desk01 and user ann give nine
		// arguments: Update-UserOwnership, -Machine_id, (Get-DesktopVM, -Name, desk01).machine_id,
		// -Sid, (Get-User, -Name, ann).sid.
		String cmd = "Update-UserOwnership -Machine_id (Get-DesktopVM -Name "
				+ machine + ").machine_id -Sid (Get-User -Name " + user
				+ ").sid";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String removeDesktopOwnership(String machine) {
		String cmd = "Remove-UserOwnership -Machine_id (Get-DesktopVM -Name "
				+ machine + ").machine_id";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getEventReportList() {
		String cmd = "Get-EventReportList";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String getEventReport(String name) {
		String cmd = "Get-EventReport \u2013ViewName " + name;
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	@Override
	public String resetDesktop(String machine) {
		String cmd = "Send-VMReset -Machine_id (Get-DesktopVM -Name " + machine
				+ ").machine_id";
		String rtn = null;
		try {
			rtn = executeCommand(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transToJson(rtn);
	}

	/**
	 * Parses list-style output, where a line of dashes opens a new record and each line holding "
	 * :  " adds a key and value to the current record; other lines are dropped.
	 */
	public String transToJson(String source) {
		// a failed command yields no output, treated as an empty result
		String[] vals = source == null ? new String[0] : source.split("\n");
		List<DynaDataBean> beans = new ArrayList<DynaDataBean>();
		DynaDataBean bean = null;
		for (String val : vals) {
			if (val.startsWith("------------------")) {
				bean = new DynaDataBean();
				beans.add(bean);
			} else {
				// Keys and values are not trimmed, so padding around the separator stays in them.
				if (val.indexOf("  :  ") != -1) {
					String[] pals = val.split("  :  ");
					// A line such as "enabled  :  " splits to one part because trailing empty
					// strings are removed, so the key gets an empty value.
					if (pals.length == 1) {
						bean.put(pals[0], "");
					} else {
						// Only the text between the first and second separator is kept, so
						// anything after a second "  :  " is lost.
						bean.put(pals[0], pals[1]);
					}
				}
			}
		}
		ObjectMapper om = new ObjectMapper();
		String rtn = null;
		try {
			rtn = om.writeValueAsString(beans);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

}
