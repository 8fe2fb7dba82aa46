package com.galsato.service;

import com.galsato.tools.ProcessParcelable;

interface IListener {
	void onIListener(in ProcessParcelable pp);
	void onFailListener(in ProcessParcelable pp);
	void onSendMessageNum(int which);
}
