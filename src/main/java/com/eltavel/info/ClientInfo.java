/*
 * Serializable holder for a client's mac value and a client type string that starts as "4".
 */
package com.eltavel.info;

import java.io.Serializable;

public class ClientInfo implements Serializable{

	private static final long serialVersionUID = -6915127183341221788L;
	
	public String mac;

	// 客户端类型，默认为4
	public String clientTeyp = "4";
	
	public ClientInfo(){
	}
}
