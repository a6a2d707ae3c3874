/*
 * Single no-argument hook that runs when an asynchronous step, such as an image URL lookup, has
 * finished.
 */
package com.garbevan.ui.controller;

interface ResultCallback {

	void execute();
}
