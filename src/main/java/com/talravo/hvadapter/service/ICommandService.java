/*
 * Declares the management operations on offer: a raw command runner that may throw, plus pool,
 * desktop, session, ownership, reset and event-report calls that each return a string.
 */
package com.talravo.hvadapter.service;

public interface ICommandService {

	public String executeCommand(String cmd) throws Exception;

	public String getVCenter();

	public String getPool();

	public String getPool(String pool);

	public String getDesktopInPool(String pool);

	public String getActiveSessionInPool(String pool);

	public String getDesktop(String machine);

	public String updateDesktopOwnership(String machine, String user);

	public String removeDesktopOwnership(String machine);

	public String resetDesktop(String machine);

	public String getEventReportList();

	public String getEventReport(String name);

}
