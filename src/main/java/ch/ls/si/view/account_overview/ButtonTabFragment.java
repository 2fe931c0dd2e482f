/*
 * Base fragment that sets up a vertical list and a scroll view from its layout and then lets a
 * subclass build tab-like buttons. Each TabStyleButton wraps one view and listens for its clicks.
 * A click walks the shared mDocumentTypeButtons set and refreshes every button, so buttons holding
 * the clicked spec instance show the pressed image and grey background while the rest show the
 * normal image and no background. Selection only works once the subclass has filled
 * mDocumentTypeButtons inside onCreateTabButtons.
 */
package ch.ls.si.view.account_overview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditorFragment;

import java.util.HashSet;

public abstract class ButtonTabFragment extends EditorFragment {

	protected abstract void onCreateTabButtons(@NonNull View view) ;

	public abstract class TabStyleButton implements View.OnClickListener {

		@NonNull
		protected final TabStyleButtonSpecs type;

		@NonNull
		private final View button;

		@Nullable
		private ImageView image;

		private boolean pressed;

		public TabStyleButton(@NonNull View fullView, @NonNull TabStyleButtonSpecs specs){
			button=fullView;
			button.setOnClickListener(this);

			type=specs;
		}

		@NonNull
		public TabStyleButtonSpecs getType(){
			return type;
		}

		/**
		 * Specs are compared by reference, so every button sharing the clicked spec instance turns
		 * pressed. While the set is still null, nothing is refreshed, not even this button.
		 */
		public void setPressed(){
			if (mDocumentTypeButtons != null) {
				for (TabStyleButton tab : mDocumentTypeButtons) {
					if (tab!=null) tab.refresh(tab.getType() == type);
				}
			}
		}

		public void refresh(){
			refresh(pressed);
		}

		/**
		 * The image view is looked up once by the spec's id inside the button view and then cached
		 * for later refreshes.
		 */
		public void refresh(boolean pressed) {
			this.pressed=pressed;
			if (image==null)
				image = (ImageView) button.findViewById(type.getImageViewId());

			int resImage = pressed ? type.getImagePressed() : type.getImageNormal();

			image.setImageResource(resImage);

			// Resource 0 clears the background, so an unpressed button shows no drawable behind
			// its image.
			int bg = 0;
			if (pressed) {
				bg= R.drawable.bg_rounded_grey_selected;
			}

			button.setBackgroundResource(bg);
		}

		@Override
		public void onClick(View v) {
			setPressed();
		}
	}

	@Nullable
	protected RecyclerView mMainRecyclerView;

	@Nullable
	protected ScrollView scrollView;

	@Nullable
	protected HashSet<TabStyleButton> mDocumentTypeButtons;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mMainRecyclerView = (RecyclerView) view.findViewById(R.id.summaryRecyclerView);

		if (mMainRecyclerView !=null) {
			mMainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		}

		scrollView = (ScrollView)view.findViewById(R.id.scrollView);

		// Runs last, so the subclass already sees mMainRecyclerView and scrollView assigned, or
		// null if the layout lacks them.
		onCreateTabButtons(view);
	}

}
