/*
 * Shows a movie's events in a list beside a player fragment. The movie arrives serialized in the
 * launching intent; it is loaded into the player, and each of its event maps becomes an SMLEvent
 * in the list the adapter shows. The add button, a tap on an event and the movie-edit button all
 * open a detail screen with request code 1001 and pass the movie along. Their results come back
 * through onActivityResult. If no movie comes back, this screen finishes too; if a movie with the
 * same id comes back, the player is reloaded and the shared events list is refilled in place. The
 * back button stops playback and returns RESULT_OK.
 */
package com.brilavex.syncmylights;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.data.EventListAdapater;
import com.brilavex.data.SMLEvent;
import com.brilavex.data.SMLMovie;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

public class EditorActivity extends FragmentActivity implements AdapterView.OnItemClickListener, PlayerListener {
	private TextView backBtn;
	private ImageView editMovieBtn;
	private TextView addBtn;
	private playerFragment player;
	public Application application;
	
	private SMLMovie movie;
	
	private List<SMLEvent> events = new ArrayList<SMLEvent>();
	private ListView eventList;
	private EventListAdapater adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_list);
		// The launching intent must carry a serialized SMLMovie under "movie". Both the player
		// load and the event loop below read it straight away.
		movie= (SMLMovie)getIntent().getSerializableExtra("movie");
		application = (Application)getApplication();		
		
		// The player fragment comes from the editor_list layout under R.id.player and must be
		// found before the movie can be loaded into it.
		player = (playerFragment) getSupportFragmentManager().findFragmentById(R.id.player);
		player.hideOptionsBtn(true);
		player.loadMovie(movie);
		
		eventList = (ListView)findViewById(R.id.list);
		eventList.setOnItemClickListener(this);
		
		addBtn = (TextView)findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorActivity.this, EventDetailActivity.class);
				intent.putExtra("movie", movie);
				// 1001: editor request, handled in onActivityResult
				startActivityForResult(intent, 1001);
			}
		});
		
		backBtn = (TextView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back result carries an empty intent, so the caller gets no movie data, only
				// RESULT_OK.
				player.stopMovie(false);				
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		editMovieBtn = (ImageView)findViewById(R.id.editMovie);
		editMovieBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorActivity.this, MovieDetailActivity.class);
				intent.putExtra("movie", movie);
				// This uses the same request code as the add button and event taps, so edits to
				// the movie itself are handled by the same branch in onActivityResult.
				startActivityForResult(intent, 1001);
			}
		});
		
		// Events are kept on the movie as maps; null leaves the list empty.
		if(movie.getEvents() != null) {
			for(Map<String, Object> map : movie.getEvents()) {
				events.add(new SMLEvent(map));
			}
		}
		// The adapter is given this events list. Later updates clear and refill that same list and
		// then call notifyDataSetChanged, rather than assigning a new list.
		adapter = new EventListAdapater(this, events);
		eventList.setAdapter(adapter);
	}
	
	@Override
	public boolean isPlayerVisible() {
		return true;
	}

	@Override
	public void showPlayer(boolean show) {
	}
	
	@Override
	public SMLMovie getMovieById(String movieId) {
		return null;
	}
	
	private class getEventList extends AsyncTask<Void, String, List<SMLEvent>> {
		private boolean showLoading;
		private boolean force;
		private int scope;

		public getEventList (boolean showLoading) {
			this.showLoading = showLoading;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(showLoading) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SMLAlertDialog.getInstance().showProgressDialog(R.string.loading, EditorActivity.this);
					}
				});
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected List<SMLEvent> doInBackground(Void... args) {
			List<SMLEvent> events = new ArrayList<SMLEvent>();
			return events;
		}
		@Override
		protected void onPostExecute(List<SMLEvent> result) {
			super.onPostExecute(result);
			try {
				// The result replaces the contents of the activity's events list, not a local
				// copy.
				events.clear();
				events.addAll(result);
				adapter.notifyDataSetChanged();
			} catch(ConcurrentModificationException e) {
				
			}
			// The dialog is only closed when onPreExecute opened it, so both steps follow the same
			// showLoading flag.
			if(showLoading) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SMLAlertDialog.getInstance().closeProgressDialog();
					}
				});
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(EditorActivity.this, EventDetailActivity.class);
		// The position tells EventDetailActivity which event to edit; the add button leaves it
		// out.
		intent.putExtra("position", position);
		intent.putExtra("movie", movie);
		startActivityForResult(intent, 1001);
	}
	
	private void loadMovie(SMLMovie movie) {
		player.loadMovie(movie);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to request 1001 are handled; a cancelled detail screen leaves
		// this screen unchanged.
		if(requestCode == 1001 && resultCode == RESULT_OK) {
			SMLMovie movie = (SMLMovie)data.getSerializableExtra("movie");
			// A reply without a movie ends this editor as well, passing RESULT_OK with an empty
			// intent up to its own caller.
			if(movie == null) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				return ;
			}
			// A returned movie whose id differs from the one being edited is ignored.
			if(movie.get_id().equals(this.movie.get_id())) {
				player.stopMovie(true);
				loadMovie(movie);
				// The new list is built first, then swapped into this.events so the adapter keeps
				// working on the same list object.
				List<SMLEvent> events = new ArrayList<SMLEvent>();
				if(movie.getEvents() != null) {
					for(Map<String, Object> map : movie.getEvents()) {
						events.add(new SMLEvent(map));
					}
				}
				this.movie = movie;
				this.events.clear();
				this.events.addAll(events);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
