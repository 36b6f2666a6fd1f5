/*
 * Builds and shows a bottom-anchored dialog with a grid of share channels, and reports the tapped
 * channel to a caller's listener. showShareView creates the dialog and asks initAllShareButton to
 * turn the model's channel list into one map per visible channel, filtered by the static
 * shareTypes bit mask. It then hands those maps to a ShareCellAdapter. The maps and the dialog
 * live in static fields, so each call replaces what earlier calls set. The grid's click handler
 * reads the static list back through getListItems at the moment a cell is tapped.
 */
package com.selvetix.htkjtrip.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareView {
  /**
   * Replaced by each showShareView call; both the cancel button and grid clicks dismiss whatever
   * dialog this holds at the moment of the click.
   */
  static public Dialog mDialog;
  /**
   * Bit mask of enabled channels read by initAllShareButton. Zero or negative enables every
   * channel; otherwise each channel needs its bit set: 0x01 ShareTypeWeixinFriend, 0x02
   * ShareTypeWeixinCircle, 0x04 ShareTypeSinaWeibo, 0x08 ShareTypeQQ, 0x20 ShareTypeSMS, 0x40
   * ShareTypeEmail, 0x80 ShareTypeCopy, 0x1000 ShareTypeWXWork. For example, 0x09 keeps only
   * ShareTypeWeixinFriend and ShareTypeQQ.
   */
  static public int shareTypes;

  /**
   * Set by showShareView to the result of initAllShareButton; it stays null until the first call.
   */
  private static ArrayList<HashMap<String, Object>> listItems;  //存放文字、图片信息

  /**
   * 返回shareView显示的数据列表
   */
  static public ArrayList getListItems() {
    // Returns the static list itself, so whatever the caller changes in it is what the grid's
    // click lookup will see.
    return listItems;
  }

  static private String[] from = {
    "image",   // 图像名称
    "item",    // item标题
    "sharetype", // 分享类型
    "position"  // 当前位置
  };

  /**
   * Fixed column count for the grid; with all eight handled channels enabled, the grid fills two
   * rows of four.
   */
  static private int numColumns = 4;

  /**
   * 分享到第三方点击回调函数接口
   */
  public interface ShareItemButtonSelectedListener {
    /**
     * Called with the ShareType stored in the tapped cell's map, before the dialog is dismissed.
     */
    void onItemButtonSelected(ShareType type);
  }

  /**
   * 分享取消回调函数接口
   */
  public interface ShareCancelButtonClickedListener{
    /**
     * Called only from the cancel button, after the dialog is dismissed; touching outside the
     * dialog cancels it without calling this.
     */
    void onCancelButtonClicked();
  }

  /**
   * Returns one map per channel in model.getCustomChannelTypes() whose bit passes shareTypes, in
   * the model's order, or null when ctx or its resources are null. Each map holds an image, a
   * label string, the ShareType and a zero-based position. A type listed twice yields two cells,
   * and types not handled in the switch are dropped.
   */
  private static ArrayList<HashMap<String, Object>> initAllShareButton(Context ctx, final ShareModel model) {
    if (ctx == null) {
      return null;
    }

    Resources res = ctx.getResources();
    if (res == null) {
      return null;
    }

    // Stays empty unless the model supplies a non-empty icon map; entries are keyed by
    // ShareType.getValue().
    Map<Integer, String> iconMapLocalImgPath = new HashMap<Integer, String>();
    if (null != model.getIconMap() && model.getIconMap().size() > 0) {
      iconMapLocalImgPath = model.getIconMap();
    }
    List<ShareType> types = model.getCustomChannelTypes();

    ArrayList<HashMap<String, Object>> listAllButton = new ArrayList<HashMap<String, Object>>();
    for (ShareType type : types) {
      HashMap<String, Object> addItem = null;
      switch (type) {
        case ShareTypeWeixinFriend:
          // Every case below repeats this test with its own bit: a shareTypes of 0 or less shows
          // the channel, otherwise bit 0x01 must be set. When the test fails, addItem stays null
          // and no cell is added.
          if (shareTypes <= 0 || (shareTypes & 0x01) == 0x01) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeWeixinFriend;
            int shareIcon = currentType.getValue();
            // Uses the model's path for this channel when it is present and non-empty, else the
            // built-in drawable id, so the stored value is either a String or an Integer.
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_wechat_friend);
            addItem.put("item", res.getString(R.string.share_sdk_wechat));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeWeixinCircle:
          if (shareTypes <= 0 || (shareTypes & 0x02) == 0x02) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeWeixinCircle;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_wechat_circle);
            addItem.put("item", res.getString(R.string.share_sdk_wechat_circle));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeSinaWeibo:
          if (shareTypes <= 0 || (shareTypes & 0x04) == 0x04) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeSinaWeibo;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_sina);
            addItem.put("item", res.getString(R.string.share_sdk_sina));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeQQ:
          if (shareTypes <= 0 || (shareTypes & 0x08) == 0x08) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeQQ;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_qq);
            addItem.put("item", res.getString(R.string.share_sdk_qq));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeSMS:
          if (shareTypes <= 0 || (shareTypes & 0x20) == 0x20) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeSMS;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_message);
            addItem.put("item", res.getString(R.string.share_sdk_sms));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeEmail:
          if (shareTypes <= 0 || (shareTypes & 0x40) == 0x40) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeEmail;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_email);
            addItem.put("item", res.getString(R.string.share_sdk_email));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeCopy:
          if (shareTypes <= 0 || (shareTypes & 0x80) == 0x80) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeCopy;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_clipboard);
            addItem.put("item", res.getString(R.string.share_sdk_copy));
            addItem.put("sharetype", currentType);
          }
          break;
        case ShareTypeWXWork:
          if (shareTypes <= 0 || (shareTypes & 0x1000) == 0x1000) {
            addItem = new HashMap<String, Object>();
            ShareType currentType = ShareType.ShareTypeWXWork;
            int shareIcon = currentType.getValue();
            addItem.put("image", null != iconMapLocalImgPath && iconMapLocalImgPath.size() > 0 && iconMapLocalImgPath.containsKey(shareIcon) && !TextUtils.isEmpty(iconMapLocalImgPath.get(shareIcon)) ? iconMapLocalImgPath.get(shareIcon) : R.drawable.icon_share_sdk_wxwork);
            addItem.put("item", res.getString(R.string.share_sdk_wxwork));
            addItem.put("sharetype", currentType);
          }
          break;
        // Any other ShareType leaves addItem null and gets no cell.
        default:
          break;
      }
      if (null != addItem) {
        listAllButton.add(addItem);
      }
    }

    // Positions are numbered after filtering, so they run 0 to n-1 in list order and line up with
    // the grid's adapter positions; skipping ShareTypeWeixinCircle, for instance, makes
    // ShareTypeSinaWeibo position 1.
    int i = 0;
    for (HashMap<String, Object> hashMap : listAllButton) {
      hashMap.put("position", i++);
    }

    return listAllButton;
  }

  /**
   * Builds and shows the share dialog for model; listener receives the chosen channel and
   * cancelListener the cancel-button tap. The dialog is created before the channel list is built.
   */
  public static void showShareView(Context ctx, ShareModel model, final ShareItemButtonSelectedListener listener, final ShareCancelButtonClickedListener cancelListener) {

    if (ctx == ctx.getApplicationContext()) {
      // 推荐使用activity的context，否则会抛出调用异常。
      throw new IllegalArgumentException();
    }

    mDialog = new Dialog(ctx, R.style.ShareSDKTravelDialog_Alert);
    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(R.layout.share_view_layout, null);
    contentView.setMinimumWidth(2000);
    TextView textShareClose = contentView.findViewById(R.id.share_sdk_cancel_btn);

    // Display metrics are fetched only for the debug log line below.
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(displayMetrics);

    CorpLog.d("CTShareView", "CTShareView width = " + displayMetrics.widthPixels + " height = " + displayMetrics.heightPixels);

    if (null != textShareClose) {
      textShareClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismissal comes before the callback, so the listener runs with the dialog already
          // closing.
          if (null != mDialog) {
            mDialog.dismiss();
            cancelListener.onCancelButtonClicked();
          }
        }
      });
    }

    final GridView gridView = contentView.findViewById(R.id.share_sdk_gridView);
    gridView.setNumColumns(numColumns);

    // Replaces the static list, which the click handler below reads again at tap time.
    listItems = initAllShareButton(ctx, model);

    // An empty list, for example when every channel's bit is cleared in shareTypes, ends here with
    // a toast and the dialog is never shown.
    if (listItems.size() == 0) {
      ShareUtil.showToast(ctx, "您还没有安装微信或者QQ哦！");
      return;
    }

    ShareCellAdapter listItemAdapter = new ShareCellAdapter(ctx, listItems);
    gridView.setAdapter(listItemAdapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listView, final View view, final int position, long id) {
        // Looks the tapped position up in the static list. Stored positions are read through
        // String.valueOf and Integer.valueOf, so any value whose text is an integer can match.
        for (HashMap<String, Object> hashMap : (ArrayList<HashMap<String, Object>>) ShareView.getListItems()) {
          if ( hashMap.get("position") != null && Integer.valueOf(String.valueOf(hashMap.get("position"))) == position) {
            ShareType type = (ShareType) hashMap.get("sharetype");
            listener.onItemButtonSelected(type);
            gridView.requestFocus();
            break;
          }
        }
        // Runs whether or not a cell matched, so every tap on the grid closes the dialog.
        mDialog.dismiss();
      }
    });

    // 将菜单从窗口底部弹出
    WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
    params.x = 0;
    params.y = -1000;
    // Gravity.BOTTOM anchors the window to the bottom edge, and x and y then act as offsets from
    // that edge.
    params.gravity = Gravity.BOTTOM;
    mDialog.onWindowAttributesChanged(params);

    // 设置点击外围解散
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.setContentView(contentView);
    mDialog.show();
  }


}
