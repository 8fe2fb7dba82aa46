package com.galsato.service;

import com.galsato.service.IListener;
import com.galsato.tools.MemorizeParcelable;
import com.galsato.tools.ProcessParcelable;

interface IClientService {
	void Memorize(in MemorizeParcelable mp);
	void invoke(in ProcessParcelable mp);
	void onCallBackListener(IListener iListener);
	void onChatCallBackListener(IListener iListener);
	void updateStatus(int status);
	void updateCurrentPage(int page);
	void interrupt();
	void setSessionid(String session);
	void setOpuserid(int id);
}
