/*
 * Binds Weather entries to list rows that show an update time and an update message rendered from
 * HTML. getView reuses a recycled RelativeLayout wrapper or inflates a new one. It then attaches
 * the optional touch listener, tags the row with the entry's sequence value and fills both text
 * views.
 */
package com.dravalix.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Weather;
import com.dravalix.wlax.R;

import java.util.List;

public class WeatherAdapter extends ArrayAdapter<Weather> {

	Context context;
    int resource;
    private View.OnTouchListener listener;
    String response;
 
    public WeatherAdapter(Context context, int resource, List<Weather> items, View.OnTouchListener _listener) {
       super(context, resource, items);
       this.resource = resource;
       listener = _listener;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		RelativeLayout weatherView;
 
		Weather thisWeather = getItem(position);	
		
        if (convertView == null) {
        	
            weatherView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, weatherView, true);
        } else {
            weatherView = (RelativeLayout) convertView;
        }
        
        
        if(listener != null)
    	{
    		weatherView.setOnTouchListener(listener);
    	}
		
        // The sequence value rides on the row as its tag, so a touch listener given this view can
        // tell which entry it belongs to through getTag.
        weatherView.setTag(thisWeather.sequence);
        TextView tvWeatherUpdateTime = (TextView) weatherView.findViewById(R.id.tvWeatherUpdateTime); 
        tvWeatherUpdateTime.setText(thisWeather.updatetime);
        
        TextView tvWeatherUpdate = (TextView) weatherView.findViewById(R.id.tvWeatherUpdate); 
        // Html.fromHtml turns markup in the update text into styled text, so tags such as bold or
        // line breaks show as formatting rather than raw characters.
        tvWeatherUpdate.setText(Html.fromHtml(thisWeather.update));
        
        return weatherView;
    }
}
