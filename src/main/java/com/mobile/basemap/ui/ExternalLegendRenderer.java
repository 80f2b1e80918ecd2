/*
 * Shows a GraphView's legend in a RecyclerView instead of on the graph canvas. The constructor
 * reads the graph's series list once and gives the RecyclerView a staggered grid with the given
 * column count and orientation. It then installs an adapter over that list. draw is overridden
 * empty, so the graph canvas gets no legend. Each row pairs a series title with a square swatch
 * filled with the series colour.
 */
package com.mobile.basemap.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.Series;
import com.mobile.basemap.R;

import java.util.List;

public class ExternalLegendRenderer extends LegendRenderer {

	public ExternalLegendRenderer(GraphView graphView, RecyclerView recyclerView, int numColumns, int sortOrder) {
		super(graphView);
		List<Series> series = graphView.getSeries();
		// StaggeredGridLayoutManager takes its second argument as the orientation, so sortOrder is
		// read as VERTICAL or HORIZONTAL.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numColumns,sortOrder);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new LegendRecyclerViewAdapter(series));
	}


	@Override
	public void draw(Canvas canvas) {
		//do nothing - the legend is shown by the RecyclerView adapter
	}


	public class LegendRecyclerViewAdapter extends RecyclerView.Adapter<LegendViewHolders> {
		private List<Series> itemList;

		public LegendRecyclerViewAdapter(List<Series> itemList) {
			this.itemList = itemList;
		}

		@Override
		public LegendViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
			View view =  LayoutInflater.from(parent.getContext())
					.inflate(R.layout.external_legend_item,null);
			return new LegendViewHolders(view, this);
		}

		@Override
		public void onBindViewHolder(LegendViewHolders holder, int position) {
			Series series = itemList.get(position);
			holder.text.setText(series.getTitle());
			// The swatch side is 80% of the label text size, truncated: 20 px text gives a 16 px
			// square. Text below 1.25 px gives a size of 0, which Bitmap.createBitmap rejects.
			int bitmapSize = (int) (holder.text.getTextSize()*.8f);
			// RGB_565 keeps no alpha channel, so the swatch is opaque even when the series colour
			// is translucent.
			Bitmap bitmap = Bitmap.createBitmap(bitmapSize,bitmapSize, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			int color = series.getColor();
			canvas.drawColor(color);
			holder.marker.setImageBitmap(bitmap);
			holder.text.setTag(series.getTitle());
		}

		@Override
		public int getItemCount() {
			return this.itemList.size();
		}
	}

	private class LegendViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView text;
		public ImageView marker;
		private final LegendRecyclerViewAdapter adapter;

		public LegendViewHolders(View itemView, LegendRecyclerViewAdapter adapter) {
			super(itemView);
			this.adapter = adapter;
			itemView.setOnClickListener(this);
			text = itemView.findViewById(R.id.text);
			marker = itemView.findViewById(R.id.marker);
		}

		@Override
		public void onClick(View view) {
		}
	}
}
