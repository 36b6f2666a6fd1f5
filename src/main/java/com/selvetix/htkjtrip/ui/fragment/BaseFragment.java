/*
 * Base fragment that keeps a context and a loading view for subclasses and logs its resume, stop
 * and destroy events. The context comes from setContext or onAttach. onCreate falls back to
 * getActivity only if it is still null, then builds the LoadingGifView from it. Each log line is
 * built from getFragmentName, which subclasses can override.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.ui.LoadingGifView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseFragment extends Fragment{


	public Context attachedContext;
	public LoadingGifView loadingView;
	public Activity activity;
	//whether call onBackPressed() to deal with the return event
	public boolean onBackPressed(){
		return false;
	}

	/**
	 * set attached context of current fragment.
	 */
	public void setContext(Context context){
		this.attachedContext=context;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.attachedContext==null)
			this.attachedContext=getActivity();
		activity=getActivity();
		loadingView = new LoadingGifView(attachedContext);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Replaces any context set earlier through setContext.
		this.attachedContext = context;

	}

	/**
	 * 返回上下文
	 * @return fragment context
	 */
	public Context context()
	{
		return this.attachedContext;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The message is the fragment name plus the status name, for example "BaseFragment
		// ONSTOP".
		LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP,null,getFragmentName()+" "+LeomaLogInfo.Status.ONSTOP.name());
	}

	public String  getFragmentName(){
		// Uses the BaseFragment class literal, so subclasses log as "BaseFragment" unless they
		// override this.
		return  BaseFragment.class.getSimpleName();
	}


	@Override
	public void onResume() {
		super.onResume();
		LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME,null,getFragmentName()+" "+LeomaLogInfo.Status.ONRESUME.name());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY,null,getFragmentName()+" "+LeomaLogInfo.Status.ONDESTORY.name());
	}
}
