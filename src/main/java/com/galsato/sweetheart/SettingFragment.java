package com.galsato.sweetheart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		throw new UnsupportedOperationException("Settings tab, account settings and the gesture lock");
	}

	public void updateUserInfo(String nick, String icon) {
		throw new UnsupportedOperationException("Settings tab, account settings and the gesture lock");
	}
}
