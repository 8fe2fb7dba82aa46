package com.galsato.sweetheart;

import android.os.Handler;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form on a thread: the answer (200) goes to answers as message 1 with its text, a failure to
 * errors as message -2 with the text to show.
 */
class FormPost {
	static void send(final String url, final List<NameValuePair> params, final Handler answers, final Handler errors){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if(hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String str = EntityUtils.toString(hr.getEntity());
						answers.sendMessage(answers.obtainMessage(1,str));
					}else{
						errors.sendMessage(errors.obtainMessage(-2,"网络连接失败，请检查您的网络  "+hr.getStatusLine().getStatusCode()));
					}
				} catch (IOException e) {
					errors.sendMessage(errors.obtainMessage(-2,"网络连接失败，请检查您的网络  "));
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
