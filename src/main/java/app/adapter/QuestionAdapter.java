package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import java.util.List;

/**
 * The questions of the inquiry record, each answered 是 or 否. The applicant confirms each statement, so the
 * answers are right when every question is answered 是.
 */
public class QuestionAdapter extends BaseAdapter {

	private final List<String> questions;
	private final LayoutInflater inflater;
	/** per question: R.id.rb_yes, R.id.rb_no, or 0 while unanswered */
	private final int[] answers;

	public QuestionAdapter(List<String> questions, Context context) {
		this.questions = questions;
		inflater = LayoutInflater.from(context);
		answers = new int[questions.size()];
	}

	public boolean checkAnswers() {
		for (int answer : answers) {
			if (answer != R.id.rb_yes) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int i) {
		return questions.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.item_question, parent, false);
		((TextView) view.findViewById(R.id.tv_question)).setText((i + 1) + ". " + questions.get(i));
		RadioGroup group = view.findViewById(R.id.rg_answer);
		group.setOnCheckedChangeListener(null);
		if (answers[i] == 0) {
			group.clearCheck();
		} else {
			group.check(answers[i]);
		}
		group.setOnCheckedChangeListener((g, checkedId) -> answers[i] = checkedId);
		return view;
	}
}
