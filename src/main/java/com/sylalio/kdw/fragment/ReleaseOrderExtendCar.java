/*
 * Car variant of the release form: it supplies its own layout, wires three selector rows to the
 * base single-choice dialog, prefills fields from the detail JSON, checks the two amount fields
 * and adds the car fields to the request. Selector values are read back from the TextViews' tags
 * in fillParams. The loan-amount row appears only for certain car statuses, and its value is sent
 * only when the row is visible.
 */
package com.sylalio.kdw.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.OrderCar;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

public class ReleaseOrderExtendCar extends ReleaseOrderExtendBaseFragment {

	private TextView carNumberAreaText;
	private String[] carNumberAreas;
	private LinearLayout carNumberAreaLayout;
	
	private EditText carTypeEdit;
	
	private EditText carOldEdit;
	
	private EditText kmNumberEdit;
	
	private LinearLayout collateralLayout;
	private TextView collateralText;
	private EditText marketPriceEdit;
	
	private LinearLayout carStatusLayout;
	private TextView carStatusText;
	private String[] carStatusOptions;
	
	private LinearLayout carStatusChildLayout;
	private EditText loanAmountEdit;
	
	
	private String[] yesNoOptions;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_release_order_extend_car;
	}
	
	@Override
	protected void initExtraViews() {
		carNumberAreaText = (TextView) findView(R.id.car_number_area);
		carNumberAreaLayout = (LinearLayout) findView(R.id.line_car_number_area);
		carTypeEdit = (EditText) findView(R.id.car_type);
		carOldEdit = (EditText) findView(R.id.car_old);
		kmNumberEdit = (EditText) findView(R.id.km_number);
		collateralLayout= (LinearLayout) findView(R.id.line_is_collateral);
		collateralText = (TextView) findView(R.id.is_collateral);
		marketPriceEdit = (EditText) findView(R.id.market_price);
		carStatusLayout = (LinearLayout) findView(R.id.line_car_status);
		carStatusText = (TextView) findView(R.id.car_status);
		carStatusChildLayout = (LinearLayout) findView(R.id.line_car_status_child);
		loanAmountEdit = (EditText) findView(R.id.loan_amount);
		yesNoOptions = getResources().getStringArray(R.array.yes_no);
		carNumberAreas = getResources().getStringArray(R.array.release_order_car_number_area);
		carStatusOptions = getResources().getStringArray(R.array.release_order_car_number_status);
		
		// These rows use the base click listener, whose onClick forwards their ids to
		// onExtraClick.
		carNumberAreaLayout.setOnClickListener(this);
		collateralLayout.setOnClickListener(this);
		carStatusLayout.setOnClickListener(this);
		CommonUtils.stripLeadingZeros(carOldEdit);
		CommonUtils.stripLeadingZeros(kmNumberEdit);
		CommonUtils.limitDecimalInput(marketPriceEdit, 1, 99999.9);
		CommonUtils.limitDecimalInput(loanAmountEdit, 1, 99999.9);
	}
	
	@Override
	protected void onDetailLoaded(String detail) {
		OrderCar car = parseJson(OrderCar.class, detail);
		carTypeEdit.setText(car.getCarType());
		// Zero or negative values are shown as an empty field instead of "0".
		carOldEdit.setText(car.getCarOld() > 0 ? car.getCarOld() + "" : "");
		kmNumberEdit.setText(car.getKmNumber() > 0 ? car.getKmNumber() + "" : "");
		// Amounts are converted to text and trimmed by CommonUtils before display.
		loanAmountEdit.setText(car.getLoanAmount() > 0 ? CommonUtils.trimTrailingZeros(car.getLoanAmount() + "") : "");
		marketPriceEdit.setText(car.getMarketPrice() > 0 ? CommonUtils.trimTrailingZeros(car.getMarketPrice() + "") : "");
		
		CommonUtils.setTextFromOptions(car.getCarNumberArea(), carNumberAreaText, carNumberAreas);
		CommonUtils.setTextFromOptionsByCode(car.getIsCollateral(), collateralText, yesNoOptions);
		CommonUtils.setTextFromOptionsByCode(car.getCarStatus(), carStatusText, carStatusOptions);
		// The loan row is shown for a positive status other than 2300; a missing status (0) hides
		// it.
		carStatusChildLayout.setVisibility(car.getCarStatus() > 0 && car.getCarStatus() != 2300 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected boolean isInputValid() {
		String inputError = getString(R.string.input_error);
		String emptyError = getString(R.string.input_empty);
		// The loan amount is checked only when its row is visible and filled; an empty field
		// passes.
		if (carStatusChildLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(loanAmountEdit.getText())) {
			double loanAmount = Double.valueOf(loanAmountEdit.getText().toString());
			// Both amounts must lie within 0.1 to 99999.9, so "0.05" is rejected and "100" passes.
			if (loanAmount < 0.1 || loanAmount > 99999.9) {
				showToast(String.format(inputError, getString(R.string.release_order_car_loan_amount)));
				return false;
			}
		}
		if (!TextUtils.isEmpty(marketPriceEdit.getText())) {
			double marketprice = Double.valueOf(marketPriceEdit.getText().toString());
			if (marketprice < 0.1 || marketprice > 99999.9) {
				showToast(String.format(inputError, getString(R.string.release_order_car_market_price)));
				return false;
			}
		}
		return true;
	}

	@Override
	public void onExtraClick(int id) {
		// Each row opens the shared single-choice dialog anchored on its own text view, so
		// onSingleChoiceSelected can tell them apart.
		switch (id) {
		case R.id.line_is_collateral:
			showSingleChoice(collateralText, yesNoOptions);
			break;
		case R.id.line_car_status:
			showSingleChoice(carStatusText, carStatusOptions);
			break;
		case R.id.line_car_number_area:
			showSingleChoice(carNumberAreaText, carNumberAreas);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSingleChoiceSelected(AdapterView<?> parent, View view,
			View anchor, int position, long id) {
		// Only a status choice matters here: option 0 hides the loan row, and any other option
		// shows it.
		if (anchor == carStatusText) {
			carStatusChildLayout.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void fillParams(Map<String, String> params) {
		// An unset selector sends an empty string instead of failing on a null tag.
		params.put("carNumberArea", carNumberAreaText.getTag() != null ? carNumberAreaText.getTag().toString() : "");
		params.put("carType", carTypeEdit.getText().toString());
		params.put("carOld", carOldEdit.getText().toString());
		params.put("kmNumber", kmNumberEdit.getText().toString());
		params.put("isCollateral", collateralText.getTag() != null? collateralText.getTag().toString() : "");
		params.put("carStatus", carStatusText.getTag() != null? carStatusText.getTag().toString() : "");
		// A hidden loan row sends no loanAmount, which matches the visibility check in
		// isInputValid.
		if (carStatusChildLayout.getVisibility() == View.VISIBLE) {
			params.put("loanAmount", loanAmountEdit.getText().toString());
		}
		params.put("marketPrice", marketPriceEdit.getText().toString());
	}
}
