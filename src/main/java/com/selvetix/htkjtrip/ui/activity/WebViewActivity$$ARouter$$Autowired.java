/*
 * Copies the launching intent's extras into the public loadUrl and guidePages fields of the
 * WebViewActivity passed to inject.
 */
package com.selvetix.htkjtrip.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewActivity substitute = (WebViewActivity)target;
    // If there are no extras or no "url" key, loadUrl keeps its current value, so a new intent
    // without "url" leaves the previous address in place.
    substitute.loadUrl = substitute.getIntent().getExtras() == null ? 
      substitute.loadUrl : substitute.getIntent().getExtras().getString("url", substitute.loadUrl);
    substitute.guidePages = (ArrayList)substitute.getIntent().getSerializableExtra("guidePages");
  }

}
