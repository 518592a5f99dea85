/*
 * Drives the shared form for releasing a new order or editing an existing one. An optional
 * subclass layout is inflated into the parent container, and subclasses hook in through
 * getLayoutResId, initExtraViews, onDetailLoaded, isInputValid, fillParams, onExtraClick and the
 * choice callbacks. Arguments supply the request parameter map, the order id and any existing
 * detail JSON. The user adds a description, an anonymous flag and pictures. Pressing OK validates,
 * then runs submitTask on a pool thread, which sends an add or update request. On success it posts
 * an EventBus event, sets RESULT_OK and finishes the host activity.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.PictureGridAdapter2;
import com.sylalio.kdw.activity.ReleaseOrderSuccessActivity;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.bean.event.MyOrderReleaseEvent;
import com.sylalio.kdw.bean.event.TabOrderRobEvent;
import com.sylalio.kdw.util.Logger;
import com.sylalio.kdw.util.ThreadPoolManager;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.BottomDialogFragment;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class ReleaseOrderExtendBaseFragment extends BaseFragment implements PictureGridAdapter2.OnPictureClickListener {
	private MyGridView pictureGrid;
	
	private PictureGridAdapter2 pictureAdapter;
	
	private ArrayList<PictureInfo> pictures;

	private EditText orderDescEdit;
	
	private Button okButton;
	private CheckBox anonymousCheck;

	private ArrayAdapter<String> sourceAdapter;
	
	/**
	 * Request parameters taken from the "param" argument; both submit methods and fillParams write
	 * into this same map in place.
	 */
	private Map<String, String> params;
	
	private BottomDialogFragment pictureSourceDialog;
	
	/**
	 * -1 sends submitTask down the add path; any other value is sent as orderId on the update
	 * path, including the 0 that getInt returns when the argument is missing.
	 */
	private int orderId;
	
	private boolean myOrderRelease;
	
	private String typeName;
	private String cityName;
	
	private int maxPictureCount = 6;
	
	private MsgDialogFragment personalInfoDialog;
	
	private MsgDialogFragment refuseDialog;

	private Gson gson = new Gson();

	/**
	 * Executed by ThreadPoolManager from onClick rather than on the click itself; it picks the add
	 * or update request from orderId alone.
	 */
	private Runnable	submitTask = new Runnable() {

		@Override
		public void run() {
			if (orderId == -1) {
				submitNewOrder();
			} else {
				submitUpdateOrder();
			}
		}
	};
	private String detail;
	/**
	 * Blocks a second submit while one is in flight: onClick sets it with compareAndSet, and it is
	 * cleared in every success and error callback, or at once when validation fails.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);
	private AlertSelectDialogFragment multiChoiceDialog;
	private AlertSelectDialogFragment singleChoiceDialog;

	@Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		params = (Map<String, String>) getArguments().get("param");
		orderId = getArguments().getInt("orderId");
		typeName = getArguments().getString("typeName");
		cityName = getArguments().getString("cityName");
		myOrderRelease = getArguments().getBoolean("isMyOrderRelease");
		// Defaults to empty, which makes initViews skip onDetailLoaded.
		detail = getArguments().getString("detail", "");

		// May be null here; initViews replaces it with saved state or an empty list before the
		// adapter uses it.
		pictures = (ArrayList<PictureInfo>) getArguments().getSerializable("list");
		// Collects server ids of removed pictures for the update request's delPic key; it restarts
		// empty each time the activity is created.
		pictureIds = new ArrayList<String>();
		initViews(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Arguments are re-read only when the fragment becomes visible again, so a later submit
		// uses the host's current values; views and pictures are not refreshed here.
		if (!hidden) {
			params = (Map<String, String>) getArguments().get("param");
			orderId = getArguments().getInt("orderId");
			typeName = getArguments().getString("typeName");
			cityName = getArguments().getString("cityName");
			myOrderRelease = getArguments().getBoolean("isMyOrderRelease");
			detail = getArguments().getString("detail", "");
		}
	}

	private void initViews(Bundle savedInstanceState) {
		anonymousCheck = (CheckBox) findView(R.id.anonymous);
		anonymousCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (anonymousCheck.isChecked()) {
					showAnonymousTip();
				}
			}
		});
		orderDescEdit = (EditText) findView(R.id.order_desc);
		CommonUtils.stripLeadingSpaces(orderDescEdit);
		okButton = (Button) findView(R.id.btn_ok);
		okButton.setOnClickListener(this);
		pictureGrid = (MyGridView) findView(R.id.pictures);
		// Rows of the picture-source dialog: onAddClick treats row 0 as the camera and row 1 as
		// the image picker.
		sourceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_buttom_item, R.id.text,getActivity().getResources().getStringArray(R.array.img_select));
		// Saved state takes priority over arguments, so the selected pictures and a pending camera
		// file survive recreation; onActivityResult needs photoFile when the camera returns no
		// intent.
		if (savedInstanceState != null) {
			pictures = (ArrayList<PictureInfo>) savedInstanceState.getSerializable("selectImgs");
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		if (pictures == null) {
			pictures = new ArrayList<PictureInfo>();
		}
		// The adapter holds the same pictures list, so editing that list and calling
		// notifyDataSetChanged refreshes the grid.
		pictureAdapter = new PictureGridAdapter2(getActivity(), pictures, 0, maxPictureCount, true);
		pictureAdapter.setOnPictureClickListener(this);
		pictureGrid.setAdapter(pictureAdapter);
		// Runs before prefilling and onDetailLoaded so that subclass view fields exist when detail
		// is applied.
		initExtraViews();
		orderDescEdit.setText(getArguments().getString("orderDesc",""));
		// Stored flag 1 checks the box; a missing flag reads as 0 and leaves it unchecked.
		anonymousCheck.setChecked(getArguments().getInt("anonymousFlag", 0) == 1);
		if(!TextUtils.isEmpty(detail)){
			onDetailLoaded(detail);
		}
	}
	
	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_release_order_extend, container, false);
		// -1 means no extra layout; otherwise the subclass layout is appended as the last child of
		// R.id.parent.
		if(getLayoutResId()!=-1){
			LinearLayout parent = (LinearLayout) v.findViewById(R.id.parent);
			parent.addView(inflater.inflate(getLayoutResId(), null));
		}
		return v;
	}

	protected int getLayoutResId() {
		return -1;
	}

	protected void initExtraViews() {
	}

	protected void onDetailLoaded(String detail) {

	}

	@Override
	public final void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only the first tap gets through until a callback or a failed check resets the flag.
			if(submitting.compareAndSet(false, true)) {
				if (checkInput()) {
					ThreadPoolManager.execute(submitTask);
				} else {
					submitting.set(false);
				}
			}
			break;
		default:
			// Any other clicked id, such as subclass rows registered with this listener, goes to
			// onExtraClick.
			onExtraClick(v.getId());
			break;
		}
	}

	private void showAnonymousTip() {
		// Builds the tip on the personal-info dialog layout with the cancel button hidden.
		if (personalInfoDialog == null) {
			View view = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
			((TextView) view.findViewById(R.id.tv_top)).setText("选择匿名发布,会隐藏你所有的个人名片联系信息,接单人无法主动联系你!");
			Button button = (Button) view.findViewById(R.id.btn_ok);
			button.setText("我知道了");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					personalInfoDialog.dismissAllowingStateLoss();
				}
			});
			view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			personalInfoDialog = new MsgDialogFragment().setContent(view);
			if (!personalInfoDialog.isAdded()) {personalInfoDialog.show(getChildFragmentManager(), "PersonalInfo");}
		}
	}
	
	private void showOverLimitTip() {
		if (refuseDialog == null) {
			View view = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
			SpannableStringBuilder builder = new SpannableStringBuilder("对不起,您今日甩单数已超过当日上限,无法继续甩单,若确有需要请联系客服");
			// Marks where the phone number starts, so the clickable span covers only the appended
			// number.
			int start = builder.length();
			builder.append(getString(R.string.service_phone_num));
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					// En dashes are stripped from the displayed number before it is dialed.
					CommonUtils.callPhone(getString(R.string.service_phone_num).replace("\u2013",""));
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#FF576B95"));
				}
			}, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView contentView = (TextView) view.findViewById(R.id.tv_top);
			contentView.setText(builder);
			// LinkMovementMethod is required for the ClickableSpan to receive taps; the
			// transparent highlight hides the tap background.
			contentView.setHighlightColor(getResources().getColor(R.color.app_transparent));
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			Button button = (Button) view.findViewById(R.id.btn_ok);
			button.setText("我知道了");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refuseDialog.dismissAllowingStateLoss();
				}
			});
			view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			refuseDialog = new MsgDialogFragment().setContent(view);
		}
		// The isAdded check keeps the dialog from being shown while it is already attached.
		if (!refuseDialog.isAdded()) {refuseDialog.show(getChildFragmentManager(), "Refuse");}
	}
	private void submitNewOrder() {
		MobclickAgent.onEvent(getContext(), "tj_08_04");
		showProgressDialog();
		// Each whitespace character, including newlines and tabs, becomes one space, so "a\nb" is
		// sent as "a b".
		params.put("orderDesc", orderDescEdit.getText().toString().replaceAll("\\s"," "));
		params.put("anonymousFlag", anonymousCheck.isChecked() ? "1" : "0");
		CommonUtils.putPictureUrls(params, pictures, "pic");
		// Subclass fields are added last and can overwrite any key set above.
		fillParams(params);
		VolleyHelper.request(ApiConfig.ApiPath.addOrder.getUrl(), params, new VolleyHelper.ResponseCallback<ReceiveOrderItem>() {
			
			@Override
			public void onSuccess(ReceiveOrderItem item) {
				submitting.set(false);
				dismissProgressDialog();
				// The title joins type, amount, period and city, so amount "10" and period "12"
				// give "<type> 10万 12月 <city>".
				startActivity(newIntent(ReleaseOrderSuccessActivity.class).putExtra("orderId", item.getOrderId()).putExtra("orderInfo", params.get("orderDesc")).putExtra("orderTitle", typeName + " " + params.get("amount") + "万 " + params.get("period") + "月 " + cityName));
				EventBus.getDefault().post(new TabOrderRobEvent(item, 1));
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			
			@Override
			public void onError(String code, String msg) {
				submitting.set(false);
				dismissProgressDialog();
				// This server error code opens the over-limit dialog; every other error shows the
				// server message as a toast.
				if ("040102".equals(code)) {
					showOverLimitTip();
				} else {
				showToast(msg);
				}
			}
		},this);
	}

	private void submitUpdateOrder() {
		showProgressDialog();
		params.put("orderId", orderId + "");
		params.put("orderDesc", orderDescEdit.getText().toString().replaceAll("\\s"," "));
		params.put("anonymousFlag", anonymousCheck.isChecked() ? "1" : "0");
		// delPic is added only when ids were collected, as a comma-separated list.
		putPictureList(params, pictureIds, "delPic");
		CommonUtils.putPictureUrls(params, pictures, "pic");
		fillParams(params);
		VolleyHelper.request(ApiConfig.ApiPath.updateOrder.getUrl(), params, new VolleyHelper.ResponseCallback<ReceiveOrderItem>() {
			
			@Override
			public void onSuccess(ReceiveOrderItem result) {
				submitting.set(false);
				// myOrderRelease selects which event type is posted; both carry action 3 and the
				// edited orderId.
				if(!myOrderRelease){
					TabOrderRobEvent event = new TabOrderRobEvent(result,3);
					event.setOrderID(orderId);
					EventBus.getDefault().post(event);
				} else {
					MyOrderReleaseEvent event = new MyOrderReleaseEvent(result, 3);
					event.setOrderID(orderId);
					EventBus.getDefault().post(event);
				}
				dismissProgressDialog();
				showToast(getString(R.string.release_order_update_success));
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			
			@Override
			public void onError(String code, String msg) {
				showToast(msg);
				submitting.set(false);
				dismissProgressDialog();
			}
		},this);
	}

	/**
	 * Validation is delegated to the isInputValid hook, which accepts everything unless a subclass
	 * overrides it.
	 */
	private boolean checkInput(){
		if (isInputValid()) {
			return true;
		}
		return false;
	}

	protected boolean isInputValid() {
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the selection and the camera target survive recreation while the camera or
		// picker is open.
		outState.putSerializable("selectImgs", pictures);
		outState.putSerializable("photoFile", photoFile);
	}

	@Override
	public void onAddClick(View v, final int position) {
		if (pictureSourceDialog == null) {
			pictureSourceDialog = new BottomDialogFragment();
			pictureSourceDialog.setAdapter(sourceAdapter);
			pictureSourceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int posi,
						long id) {
					switch (posi) {
						case 0:// 拍照
							takePhoto(position);
							break;
						case 1:// 从图库选择
							pickImage(position);
							break;
						default:
							break;
					}
					pictureSourceDialog.dismiss();
				}
			});
		}
		if (!pictureSourceDialog.isAdded()) {
			pictureSourceDialog.show(getChildFragmentManager(), "addPicture");
		}
	}

	@Override
	public void onPictureDelete(View v, int position, PictureInfo info) {
		// Id -1 marks a locally added picture not yet on the server (see onActivityResult); only
		// server pictures are queued for deletion.
		if(info.getId() != -1){
			pictureIds.add(info.getId() + "");
		}
	}
	
	@Override
	public void onPictureClick(View v, int posi, int position) {
		Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
		intent.putExtra("image_index", posi);
		intent.putExtra("image_urls", pictures);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored. A null intent is taken as a camera result, because
		// EXTRA_OUTPUT writes the photo to photoFile instead of returning data.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {// 拍照
				// The new picture gets id -1, and the media-scan broadcast lets other apps see the
				// saved photo.
				pictures.add(new PictureInfo(-1, photoFile.getAbsolutePath()));
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
				pictureAdapter.notifyDataSetChanged();
			} else if (data.getSerializableExtra("selectImgs") != null) {// 手机图库
				ArrayList<PictureInfo> list = (ArrayList<PictureInfo>) data.getSerializableExtra("selectImgs");
				// The picker was given the current selection, so its result replaces the whole
				// list rather than appending to it.
				pictures.clear();
				pictures.addAll(list);
				pictureAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns a named folder under the public Pictures directory; the result of mkdirs is not
	 * checked.
	 */
	public File getPhotoDir(String name) { 
	    File file = new File(Environment.getExternalStoragePublicDirectory( 
	            Environment.DIRECTORY_PICTURES), name); 
	    file.mkdirs(); 
	    return file; 
	}
	
	private File photoFile;
	private ArrayList<String> pictureIds;
	/**
	 * The dialog is created once; the items and anchor are reset on each call, and the anchor is
	 * passed back so subclasses can tell which field was chosen.
	 */
	protected void showSingleChoice(TextView anchor, String[] options) {
		if (singleChoiceDialog == null) {
			singleChoiceDialog = new AlertSelectDialogFragment();
			singleChoiceDialog.setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, View anchor, int position, long id) {
					onSingleChoiceSelected(parent, view, anchor, position, id);
				}
			});
		}
		singleChoiceDialog.setItems(options).setDismissOnSelect(true).setTargetView(anchor);
		singleChoiceDialog.show(getChildFragmentManager(), "alert");
	}

	/**
	 * Same reuse as showSingleChoice, but with multi-select items, a title, and OK and cancel
	 * buttons that only dismiss.
	 */
	protected void showMultiChoice(TextView anchor, String title, String[] options) {
		if (multiChoiceDialog == null) {
			multiChoiceDialog = new AlertSelectDialogFragment()
					.setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, View anchor, int position, long id) {
							onMultiChoiceSelected(parent, view, anchor, position, id);
						}
					})
					.setCancelButton(new AlertSelectDialogFragment.OnCancelClickListener() {
						@Override
						public void onCancelClick(AlertSelectDialogFragment alert) {
							alert.dismissAllowingStateLoss();

						}
					},"取消")
					.setOkButton(new AlertSelectDialogFragment.OnOkClickListener() {
						@Override
						public void onOkClick(AlertSelectDialogFragment alert) {
							alert.dismissAllowingStateLoss();
						}
					},"确定")
					.setOkBackground(R.drawable.btn_red_round_selector)
					.setOkTextColor(R.color.text_normal_white);
		}
		multiChoiceDialog.setMultiItems(options).setDismissOnSelect(true).setTitle(title).setTargetView(anchor);
		multiChoiceDialog.show(getChildFragmentManager(), "multiDialog");
	}

	/**
	 * Returns null when Gson throws, after logging the exception, so callers get null for
	 * malformed JSON.
	 */
	protected <T> T parseJson(Class<T> type, String json) {
		T o = null;
		try {
			o = gson.fromJson(json, type);
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return o;
	}

	protected void onSingleChoiceSelected(AdapterView<?> parent, View view, View anchor, int position, long id) {

	}

	protected void onMultiChoiceSelected(AdapterView<?> parent, View view, View anchor, int position, long id) {

	}

	protected void fillParams(Map<String, String> params) {
	}

	public void onExtraClick(int id) {
	}

	private void takePhoto(int position) {
		// The camera is used only when external storage is mounted; otherwise a toast explains
		// why.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = getPhotoDir("KaiDanWang");
			// The timestamped name gives each capture its own .jpg file in the app's pictures
			// folder.
			String timeStamp = CommonUtils.formatCompactDateTime(System.currentTimeMillis());
			String imgName = timeStamp + ".jpg";
			photoFile = new File(dir, imgName);
			Uri uri = Uri.fromFile(photoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, position);
		} else {
			showToast(getString(R.string.not_external_storage));
		}
	}

	private void pickImage(int position) {
		Intent intent = new Intent(getActivity(), SelectImageActivity.class);
		// Only grid position 0 hands the picker the current selection and the maximum count.
		switch (position) {
		case 0:
			intent.putExtra("selectImgs", pictures);
			intent.putExtra("selectSize", maxPictureCount);
			break;
		default:
			break;
		}
		startActivityForResult(intent, position);
	}

	/**
	 * Joins ids with commas, so ["12","15"] becomes "12,15"; an empty list leaves the key
	 * untouched.
	 */
	private void putPictureList(Map<String, String> params, ArrayList<String> pictures, String key) {
		if(pictures.size() != 0){
			String list = "";
			for (int i = 0; i < pictures.size(); i++) {
				if(i == 0){
					list += pictures.get(i);
				} else {
					list += "," + pictures.get(i);
				}
			}
			params.put(key, list);
		}
	}
}
