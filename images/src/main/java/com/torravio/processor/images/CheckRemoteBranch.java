/*
 * Opens an SSH tunnel with an external command named in the "images" properties, forwarding a
 * locally chosen port to a remote server and port through a bridge address. getFirstAvailablePort
 * probes ports upward with a second configured command, and openSshTunnelConn waits until the
 * chosen port answers before it keeps the tunnel process. closeSshTunnelConn runs a third
 * configured command on the stored port and destroys the stored process, so openSshTunnelConn must
 * have run first.
 */
package com.torravio.processor.images;

import com.torravio.common.properties.PropertiesHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckRemoteBranch {

	private String availablePort;
	private Process process;
	private PropertiesHandler ph = new PropertiesHandler("images");
	
	public String getPort(){
		return availablePort;
	}
	
	public void setPort(String port){
		this.availablePort = port;
	}
	
	public CheckRemoteBranch() throws Exception {

	}

	public void openSshTunnelConn(String remoteServer, String remotePort, String bridgeAddress) throws Exception {
		
		getFirstAvailablePort();		
		// The process is held in a local variable and stored in the field only after the wait loop
		// ends.
		Process process = Runtime.getRuntime().exec(new String[]{ph.getStringValue("tunnel.maketunnel"),getPort()+":"+remoteServer+":"+remotePort,bridgeAddress});
		// Sleeps 500 ms between checks until the tunnel listens on the port. There is no timeout,
		// so this can block indefinitely.
		while (isAvailable(getPort())) {
               Thread.sleep(500);
        }
		this.setProcess(process);
	}
	
	
	/**
	 * A port counts as free only when the checking command prints no first line; any output at all
	 * means the port is in use.
	 */
	private boolean isAvailable (String port) throws Exception {		
		Process process = Runtime.getRuntime().exec(new String[]{ph.getStringValue("tunnel.checkingport"),port});
		BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));	
		String line = input.readLine();
		input.close();
		process.waitFor();
		if(line!=null){
			return false;
		}
		return true;		
	}
	
	private void getFirstAvailablePort() throws Exception {
		boolean flag = true;
		// The port is incremented before each check, so the first port tried is 30001 and the
		// search has no upper bound.
		int port = 30000;
		while(flag){
			port++;
			if(isAvailable(String.valueOf(port))){
				flag = false;
			}
		}
		setPort(String.valueOf(port));		
	}

	public void closeSshTunnelConn() throws Exception {
		Runtime.getRuntime().exec(new String[]{ph.getStringValue("tunnel.killingport"),getPort()});
		process.destroy();
	}
	
	public void setProcess(Process process){
		this.process = process;
	}
	
	public Process getProcess() throws IOException{

		return this.process;
	}

}
