/*
 * Keeps the title, message, button texts, colours, listeners, message gravity and cancel
 * visibility in fields. Each setter also writes its view at once when that view can be found.
 * onCreate inflates the layout and replays the stored values, so setters work both before and
 * after show. The many aliases all lead into a few setters that write the fields. Confirm runs its
 * listener and then dismisses; cancel runs its listener and then calls cancel().
 */
package com.nortetor.ip360.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

/**
 * Title, message, confirm and cancel. A button runs its listener, then dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {
	/**
	 * Read only in onCreate, so a layout set after the dialog was first created is not used.
	 */
	private int layoutRes = R.layout.dialog_confirm_cancle;
	private CharSequence title;
	private CharSequence message;
	private String confirmText;
	private String cancelText;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;
	/**
	 * These are boxed so that null means the layout's own colour, gravity or visibility is kept;
	 * onCreate applies only the non-null ones.
	 */
	private Integer confirmColor;
	private Integer cancelColor;
	private Integer messageGravity;
	private Integer cancelVisibility;

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		// Values from setters called before show were only stored, so they are applied here, now
		// that the views exist.
		setText(R.id.dialog_title, title);
		setText(R.id.dialog_message, message);
		setText(R.id.dialog_c_c_confirm, confirmText);
		setText(R.id.dialog_c_c_cancle, cancelText);
		setTextColor(R.id.dialog_c_c_confirm, confirmColor);
		setTextColor(R.id.dialog_c_c_cancle, cancelColor);
		if (messageGravity != null) {
			setMessageGravity(messageGravity);
		}
		View confirm = findViewById(R.id.dialog_c_c_confirm);
		if (confirm != null) {
			confirm.setOnClickListener(v -> {
				if (confirmListener != null) {
					confirmListener.onConfirm();
				}
				dismiss();
			});
		}
		View cancel = findViewById(R.id.dialog_c_c_cancle);
		if (cancel != null) {
			cancel.setOnClickListener(v -> {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
				// cancel() rather than dismiss(), so an OnCancelListener set on the Dialog itself
				// also fires before the dialog closes.
				cancel();
			});
			if (cancelVisibility != null) {
				cancel.setVisibility(cancelVisibility);
			}
		}
	}

	private void setText(int id, CharSequence text) {
		TextView view = findViewById(id);
		// A null text keeps the layout's default. The view is null before onCreate or when the
		// layout has no view with that id.
		if (view != null && text != null) {
			view.setText(text);
		}
	}

	private void setTextColor(int id, Integer color) {
		TextView view = findViewById(id);
		if (view != null && color != null) {
			view.setTextColor(color);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		setText(R.id.dialog_title, title);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setContent(String content) {
		// The cast picks the CharSequence overload, which stores the text. Without it,
		// setMessage(String) would call setContent again and recurse without end.
		setMessage((CharSequence) content);
	}

	public void setMessage(String content) {
		setContent(content);
	}

	public void setNotice(String content) {
		setContent(content);
	}

	/** Styled text (e.g. Html.fromHtml). */
	public void setMessage(CharSequence content) {
		message = content;
		setText(R.id.dialog_message, content);
	}

	/** Another content layout (before show), with the same view ids. */
	public void setLayout(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public void setLayoutId(int layoutRes) {
		setLayout(layoutRes);
	}

	public void setContentLayout(int layoutRes) {
		setLayout(layoutRes);
	}

	public void setLayoutRes(int layoutRes) {
		setLayout(layoutRes);
	}

	public void setMessageGravity(int gravity) {
		// Stored as well as applied, so onCreate sets it again on the inflated view.
		messageGravity = gravity;
		TextView view = findViewById(R.id.dialog_message);
		if (view != null) {
			view.setGravity(gravity);
		}
	}

	public void setButtonText(String text) {
		confirmText = text;
		setText(R.id.dialog_c_c_confirm, text);
	}

	public void setConfirmText(String text) {
		setButtonText(text);
	}

	public void setCancelText(String text) {
		cancelText = text;
		setText(R.id.dialog_c_c_cancle, text);
	}

	public void setPositiveText(String text) {
		setButtonText(text);
	}

	public void setNegativeText(String text) {
		setCancelText(text);
	}

	public void setPositiveTextColor(int color) {
		confirmColor = color;
		setTextColor(R.id.dialog_c_c_confirm, color);
	}

	public void setNegativeTextColor(int color) {
		cancelColor = color;
		setTextColor(R.id.dialog_c_c_cancle, color);
	}

	public void setConfirmTextColor(int color) {
		setPositiveTextColor(color);
	}

	public void setCancelTextColor(int color) {
		setNegativeTextColor(color);
	}

	public void setOnConfirmListener(ConfirmListener listener) {
		setConfirmListener(listener);
	}

	public void setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
	}

	public void setCancelListener(CancelListener listener) {
		cancelListener = listener;
	}

	public void setOnConfirmClickListener(ConfirmListener listener) {
		setConfirmListener(listener);
	}

	public void setOnCancelClickListener(CancelListener listener) {
		setCancelListener(listener);
	}

	/** Shows or hides the cancel button (View.VISIBLE / GONE). */
	public void setCancelVisibility(int visibility) {
		cancelVisibility = visibility;
		View cancel = findViewById(R.id.dialog_c_c_cancle);
		if (cancel != null) {
			cancel.setVisibility(visibility);
		}
	}

	/** The layout's check box (dialog_check_confirm_cancle) is ticked. */
	public boolean isCheckboxChecked() {
		// Only some layouts have this box; the result is false when it is absent.
		CheckBox box = findViewById(R.id.dialog_checkbox);
		return box != null && box.isChecked();
	}

	/** The message's alignment as a Gravity value (3 = LEFT, for long texts). */
	public void setLayoutStyle(int style) {
		setMessageGravity(style);
	}

	public interface ConfirmListener {
		void onConfirm();
	}

	public interface CancelListener {
		void onCancel();
	}
}
