package com.galsato.service;

/**
 * P waits for a V; every V lets one P through, so two V's before a P let two P's pass.
 */
public class BinarySemaphore {

	private int count;

	public BinarySemaphore(int count) {
		this.count = count;
	}

	public synchronized void P() throws InterruptedException {
		while (count == 0) {
			wait();
		}
		count--;
	}

	public synchronized void V() {
		count++;
		notify();
	}
}
