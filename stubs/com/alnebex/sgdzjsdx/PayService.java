package com.alnebex.sgdzjsdx;

/**
 * Stand-in for the billing service, which cannot be had here: it takes no payment and
 * always answers unpaid.
 */
public class PayService {

	static PayService service = new PayService();

	boolean pay(int point) {
		return false;
	}
}
