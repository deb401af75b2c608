/*
 * A two-level picker drawn as a TextView with a filled triangle in its bottom-right corner.
 * attachDataSource supplies a list of group names and, for each group, a list of child names; a
 * click opens a popup whose left list shows the groups and whose right list shows the children of
 * the highlighted group. Choosing a child, or a group that has no children, puts that name in the
 * text and closes the popup, then reports it through the ExpandableListView click listeners with a
 * null parent. attachDataSource must run before the first click, since the left adapter reads
 * leftData, and the popup is built once on that click with the width known then.
 */
package com.dorlerio.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlerio.custom.R;

import java.util.ArrayList;

public class CompoundNiceSpinner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView leftListView;
	private ListView rightListView;
	private PopupWindow window;
	private Paint paint;
	private int arrowColor;
	private int titleColor;
	private String title;
	private ArrayList<String> leftData;
	private ArrayList<ArrayList<String>> rightDataSet;
	/**
	 * Handed to the right list's ArrayAdapter as its backing list, so it is refilled in place
	 * rather than replaced.
	 */
	private ArrayList<String> rightData = new ArrayList<String>();
	private BaseAdapter leftAdapter;
	private BaseAdapter rightAdapter;
	private int arrowWidth;
	private int titleViewHeight;
	private int titleViewWidth;
	/**
	 * Stays -1 until the first size change; onSizeChanged then overwrites it with the view width,
	 * including any value given earlier to setWindowWidth.
	 */
	private int windowWidth = -1;
	/**
	 * Index of the highlighted group, also passed as the group position to the child listener.
	 */
	private int currentLeftPosition = 0;
	private ExpandableListView.OnChildClickListener onChildClickListener;
	private ExpandableListView.OnGroupClickListener onGroupClickListener;

	public CompoundNiceSpinner(Context context) {
		super(context);
		init(null);
	}

	public CompoundNiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CompoundNiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CompoundNiceSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NiceSpinner,
					0, 0);
			title = typedArray.getString(R.styleable.NiceSpinner_title_text);
			titleColor = typedArray.getColor(R.styleable.NiceSpinner_title_color,
					Color.parseColor("#666666"));
			setText(title);
			setTextColor(titleColor);
			arrowColor = titleColor;
			// getDimension returns pixels; without the attribute each side of the arrow is 10
			// pixels.
			arrowWidth = (int) typedArray.getDimension(R.styleable.NiceSpinner_arrow_width, 10);
			typedArray.recycle();
		} else {
			// Without attributes the text colour stays at the TextView default, while the arrow is
			// black.
			title = null;
			arrowColor = Color.BLACK;
			arrowWidth = 10;
		}
		paint = new Paint();
		paint.setColor(arrowColor);
		paint.setStyle(Paint.Style.FILL);
		setOnClickListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		titleViewWidth = w;
		titleViewHeight = h;
		windowWidth = titleViewWidth;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setAntiAlias(true);
		Path path = new Path();
		// A right triangle with its right angle at the bottom-right corner: for a 200 by 40 view
		// and an arrow width of 10, the points are (200,40), (190,40) and (200,30).
		path.moveTo(titleViewWidth, titleViewHeight);
		path.lineTo(titleViewWidth - arrowWidth, titleViewHeight);
		path.lineTo(titleViewWidth, titleViewHeight - arrowWidth);
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	public void onClick(View v) {
		// Built only on the first click, so later changes to windowWidth do not resize it.
		if (window == null) {
			window = new ChooserWindow(getContext(), windowWidth);
		}
		window.showAsDropDown(this);
	}

	/**
	 * Only takes effect when set after layout and before the first click.
	 */
	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public void attachDataSource(ArrayList<String> leftDataSet,
								 ArrayList<ArrayList<String>> rightDataSet) {
		// A missing title becomes the first child of the first group, or the group name itself
		// when that group is empty; both outer lists must be non-empty.
		if (title == null) {
			title = rightDataSet.get(0).size() == 0 ? leftDataSet.get(0) : rightDataSet.get(
					0).get(0);
		}
		setText(title);
		leftData = leftDataSet;
		this.rightDataSet = rightDataSet;
		rightData.clear();
		rightData.addAll(rightDataSet.get(0));
		currentLeftPosition = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == leftListView) {
			rightData.clear();
			rightData.addAll(rightDataSet.get(position));
			// Converts the adapter position to a child index among the visible rows: with the old
			// group at 5 and the first visible row at 3, child 2 is cleared. An off-screen row
			// gives null and is skipped.
			View selectedRow = leftListView.getChildAt(currentLeftPosition - leftListView.getFirstVisiblePosition());
			if (selectedRow != null) {
				selectedRow.setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.WHITE);
			currentLeftPosition = position;
			// Invalidating redraws the rows, so the left adapter paints the new
			// currentLeftPosition white and the right list shows the swapped children.
			leftAdapter.notifyDataSetInvalidated();
			rightAdapter.notifyDataSetInvalidated();
			// A group without children is itself the final choice.
			if (rightData.size() == 0) {
				setText(leftData.get(position));
				window.dismiss();
			}
			// The group callback fires on every left click, whether or not the popup closed.
			if (onGroupClickListener != null) {
				onGroupClickListener.onGroupClick(null, view, position, id);
			}
		} else {
			setText(rightData.get(position));
			window.dismiss();
			if (onChildClickListener != null) {
				onChildClickListener.onChildClick(null, view, currentLeftPosition, position, id);
			}
		}
	}

	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener onGroupClickListener) {
		this.onGroupClickListener = onGroupClickListener;
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
		this.onChildClickListener = onChildClickListener;
	}

	private class ChooserWindow extends PopupWindow {

		public ChooserWindow(Context context, int width) {
			super(context);
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams windowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(windowParams);
			leftListView = new ListView(context);
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			leftParams.setMargins(0, 0, 0, 1);
			leftParams.weight = 1;
			leftListView.setLayoutParams(leftParams);
			leftListView.setBackgroundColor(Color.parseColor("#EFEFEF"));
			leftListView.setDividerHeight(1);
			// Inflates a new row on every call and ignores convertView, so only the current
			// group's row gets the white background and the other rows keep their layout's
			// default.
			leftAdapter = new BaseAdapter() {
				private LayoutInflater inflater;
				@Override
				public int getCount() {
					return leftData.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (inflater == null) {
						inflater = LayoutInflater.from(getContext());
					}
					View view = inflater.inflate(R.layout.list_item_chooser_pop, parent, false);
					TextView tv = (TextView) view.findViewById(R.id.list_item_chooser_pop_text);
					tv.setText(leftData.get(position));
					if (position == currentLeftPosition) {
						tv.setBackgroundColor(Color.WHITE);
					}
					return view;
				}
			};
			leftAdapter.getView(0, null, null).setBackgroundColor(Color.WHITE);
			leftListView.setAdapter(leftAdapter);
			leftListView.setOnItemClickListener(CompoundNiceSpinner.this);

			rightListView = new ListView(context);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weights of 1 and 2 give one third of the popup width to the groups and two thirds to
			// the children.
			rightParams.weight = 2;
			rightParams.setMargins(0, 0, 0, 1);
			rightListView.setLayoutParams(rightParams);
			rightListView.setBackgroundColor(Color.WHITE);
			rightListView.setDividerHeight(1);
			rightAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_chooser_pop, R.id.list_item_chooser_pop_text, rightData);
			rightListView.setAdapter(rightAdapter);
			rightListView.setOnItemClickListener(CompoundNiceSpinner.this);

			layout.addView(leftListView);
			layout.addView(rightListView);
			setContentView(layout);
			setWidth(width);
			setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.PopWindowAnimStyle);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	}
}
