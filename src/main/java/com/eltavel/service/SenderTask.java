/*
 * Sends one line of text over a TCP socket and reads back one line. work opens the socket on the
 * running thread, sendMsg writes and reads, and closeSocket releases it. The calls must run in
 * that order, since sendMsg and closeSocket use the socket that work creates.
 */
package com.eltavel.service;

import android.content.Context;

import com.eltavel.Activity.R;
import com.nordaren.util.threadpool.BaseTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SenderTask extends BaseTask {
	/**
	 * This task's own socket, opened when work runs.
	 */
	private Socket client;

	public static boolean TEST = false;

	private String ip;
	private String content;
	private int port;
	private Context context;

	public SenderTask(String ip, int port, String content, Context context) {
		this.ip = ip;
		this.port = port;
		this.content = content;
		this.context = context;
		// The flag is static, so the most recently built task sets it for every instance.
		TEST = context.getResources().getBoolean(R.bool.app_mode_test);
	}

	/**
	 * Returns the first reply line, null if the peer closes before sending one, or "" on an I/O
	 * error.
	 */
	public String sendMsg(String msg) {
		String result = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					client.getInputStream()));
			PrintWriter out = new PrintWriter(client.getOutputStream());
			// 发送

			out.println(msg);
			// Flushing pushes the line out before blocking in readLine; otherwise the peer could
			// wait for data still held in the buffer.
			out.flush();
			// 接收
			result = in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public void closeSocket() {
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void work() {
		// Connects on the pool's thread. A failed connect is only logged, and nothing is sent.
		try {
			if (SenderTask.TEST) {
				System.out.println("ip:port=" + ip + ":" + port);
			}

			client = new Socket(ip, port);
			if (SenderTask.TEST) {
				System.out.println("Client is created! site:" + ip + " port:"
						+ port);
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The reply is not used; the socket is closed right after.
		sendMsg(content);
		closeSocket();
	}

	@Override
	public String getTaskName() {
		// For example, content "hi" at priority 10 gives "sender:hi:10".
		return new StringBuilder("sender:").append(content).append(":")
				.append(getPriority()).toString();
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}
}
