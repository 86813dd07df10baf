/*
 * Runs an asynchronous reachability check in three stages, each on its own background Timer. It
 * first polls every 500 ms until some network is CONNECTED, then retries DNS resolution of the
 * host every 500 ms, then tries a TCP connect to the port on each resolved address in turn. The
 * first stage that fails sets errorcode. finishCheck posts the result to a Handler, so the
 * delegate gets pingSuccess or pingFailed(code) on the thread that created the object. Host, port,
 * context, delegate and ips are overwritten by each ping call.
 */
package com.renvirex.gflib.modules.connectioncheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class GfPing {
	private static final int STATUS_ERROR_CONNECTION = 2000;
	private static final int STATUS_ERROR_HOST_NULL = 2001;
	private static final int STATUS_ERROR_DNS = 2002;
	private static final int STATUS_ERROR_SOCKET = 2004;
	private static final int STATUS_SUCCESS = 0;

	private Context context;
	private String host;
	private int port;
	private InetAddress[] ips;
	private int errorcode = STATUS_SUCCESS;
	/**
	 * Timeouts are in seconds; each stage multiplies them by 1000 to compare against milliseconds.
	 */
	private int connectionTimeout = 5;
	private int dnsTimeout = 5;
	private int socketTimeout = 10;
	private GfPingDelegate delegate;

	public GfPing(int timeoutSeconds, int dnsTimeout, int socketTimeout) {
		this.connectionTimeout = timeoutSeconds;
		this.dnsTimeout = dnsTimeout;
		this.socketTimeout = socketTimeout;
	}

	public void ping(String host, int port, Context context, GfPingDelegate delegate){
		this.port = port;
		this.host = host;
		this.context = context;
		this.delegate = delegate;
		checkIfConnected();
	}

	private void checkIfConnected() {
		// A null or empty host fails at once with STATUS_ERROR_HOST_NULL, without touching the
		// network.
		if(this.host == null || this.host.equals("")) {
			errorcode = STATUS_ERROR_HOST_NULL;
			finishCheck();
		} else {
			final Timer connectedCheckTimer = new Timer();
			final long t0 = System.currentTimeMillis();
			// The first poll runs immediately. With connectionTimeout 5, the poll at about 5500 ms
			// is the first more than 5000 ms after the start, and it fails the check.
			connectedCheckTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if(isConnectedToAnyNetwork()) {
						connectedCheckTimer.cancel();
						checkDNS();
					} else {
						if(System.currentTimeMillis() - t0 > (connectionTimeout * 1000)) {
							connectedCheckTimer.cancel();
							errorcode = STATUS_ERROR_CONNECTION;
							finishCheck();
						} else {
							Log.d("ping", "not connected");
						}
					}
				}
			},0,500);
		}
	}

	private void checkDNS() {
		final Timer dnsCheckTimer = new Timer();
		final long t0 = System.currentTimeMillis();
		dnsCheckTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The timeout is checked before each attempt; getAllByName blocks, so a slow
				// lookup can run past dnsTimeout.
				if(System.currentTimeMillis() - t0 > (dnsTimeout * 1000)) {
					Log.d("ping", "dns timeout");
					errorcode = STATUS_ERROR_DNS;
					dnsCheckTimer.cancel();
					finishCheck();
				} else {
					try {
						// UnknownHostException is swallowed so the next tick 500 ms later retries,
						// until the timeout fires.
						ips = InetAddress.getAllByName(host);
						dnsCheckTimer.cancel();
						// Runs on the DNS timer's thread after cancel, so the socket attempts
						// block that thread, not the caller.
						checkSocketConnection();
					} catch (UnknownHostException ignored) {
					}
				}
			}
		},0,500);
	}

	private void checkSocketConnection() {
		boolean portOpen = false;
		// Addresses are tried in resolution order, stopping at the first successful connect. Each
		// attempt can wait socketTimeout seconds, so 10 s with two unreachable addresses takes up
		// to about 20 s. Try-with-resources closes each socket either way.
		for (InetAddress ip : ips) {
			try (Socket sock = new Socket()) {
				SocketAddress socketaddr = new InetSocketAddress(ip, port);
				sock.connect(socketaddr, (socketTimeout * 1000));
				portOpen = true;
				break;
			} catch (Exception e) {
				Log.d("ping", "ip: " + ip + "port not open: " + port);
			}
		}
		if(!portOpen) {
			errorcode = STATUS_ERROR_SOCKET;
		}
		finishCheck();
	}

	/**
	 * new Handler() binds to the Looper of the constructing thread, so GfPing must be created on a
	 * thread with a Looper, and callbacks are delivered there.
	 */
	private final Handler myHandler = new Handler();

	private final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			// STATUS_SUCCESS means every stage passed.
			if(errorcode == STATUS_SUCCESS) {
				delegate.pingSuccess();
			} else {
				delegate.pingFailed(errorcode);
			}
		}
	};

	private void finishCheck() {
		myHandler.post(myRunnable);
	}

	/**
	 * Returns true if any reported network is in CONNECTED state; a null service or null array
	 * counts as not connected.
	 */
	private boolean isConnectedToAnyNetwork(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networks = cm.getAllNetworkInfo();
			if(networks != null) {
				for (NetworkInfo ni : networks) {
					if(ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
