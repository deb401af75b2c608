/*
 * Shows the photo album of the user given by id as a three-column grid. newInstance puts the id
 * into the fragment arguments, onCreate reads it back, and onResume uses it to fetch the photo
 * paths. The reply replaces the shared photoList, which the inner adapter reads for both its count
 * and its binding. The empty view shows only when the reply holds no photo, and tapping a cell
 * opens that picture zoomed.
 */
package com.dorlerio.dorlerio.market.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-column grid of the photo album (type "photo") of the user given by id. It reloads on every
 * resume, so photos uploaded meanwhile show when the screen comes back.
 */
public class OtherAlbumFragment extends Fragment {

    public static final String ID_FLAG = "id_flag";

    /**
     * Stays -1 when the fragment was made without arguments, and is then sent as "-1".
     */
    private int id = -1;
    /**
     * Shared by the response handler and the adapter. Only the success handler changes it, and it
     * always clears first, so repeated resumes don't duplicate entries.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    private AlbumAdapter albumAdapter = new AlbumAdapter();
    private View emptyView;

    public static OtherAlbumFragment newInstance(int id) {
        OtherAlbumFragment fragment = new OtherAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ID_FLAG, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built directly rather than through newInstance.
        if (getArguments() != null) {
            id = getArguments().getInt(ID_FLAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_album, container, false);
        emptyView = rootView.findViewById(R.id.other_album_empty);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.other_album_list);
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        listView.setAdapter(albumAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, with the token read fresh each time, so returning to the screen
        // refetches the album.
        FactoryApi.getPhotoPath(getActivity(), Token.getLocalAccessToken(getActivity()), String.valueOf(id), "photo",
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Expects the paths under factory.photo. A missing key throws JSONException,
                    // which leaves the previous list and empty view as they were.
                    JSONArray photoArray = response.getJSONObject("factory").getJSONArray("photo");
                    photoList.clear();
                    for (int i = 0; i < photoArray.length(); i++) {
                        photoList.add(photoArray.getString(i));
                    }
                    albumAdapter.notifyDataSetChanged();
                    // Comes after the refill so it reflects the new count: zero photos shows the
                    // empty view, three hide it.
                    emptyView.setVisibility(photoList.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The reply can arrive after the fragment is detached, when getActivity() returns
                // null, so the toast is shown only while the fragment is added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "相册加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_square_img, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener set on this bind opens this row's path; a later rebind
            // replaces the listener.
            final String photo = photoList.get(position);
            // Tying Glide to the fragment stops loads with its lifecycle. The address is the CDN
            // host, then the stored path, then the "!small" suffix, with one placeholder for both
            // loading and error.
            Glide.with(OtherAlbumFragment.this)
                    .load(Client.getCDNHostName() + photo + "!small")
                    .placeholder(R.drawable.ic_picture_null)
                    .error(R.drawable.ic_picture_null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.imgView);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bare stored path, without the host and suffix used for the grid
                    // cell.
                    UIUtils.showSinglePicZoom(getActivity(), photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.list_item_square_img);
            }
        }
    }
}
