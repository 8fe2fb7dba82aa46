// Stand-in for the Baidu SDK class LocationClientOption: the options are accepted and ignored,
// because the stand-in LocationClient always reads the platform's last known location.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
