/*
 * Restores focus on the detail screen after playback. In immediate mode it only focuses the video
 * view. Otherwise it moves the episode group list to the group containing the movie's play
 * position, then focuses either the play button or, if the episode list accepts focus, the episode
 * at that position. Groups are taken as blocks of 40 episodes, so a play position of 85 gives
 * group 2 (85/40) and episode index 5 (85%40).
 */
package app.vod.detail;

import app.util.ViewUtils;

import android.view.View;
import android.view.ViewGroup;

import app.ui.listener.ItemEventListener;

//播放位置定位动作
public class PlayPosRunnable  implements Runnable{
    public final VodDetailFragment owner;
    public final boolean immediate;
    public PlayPosRunnable(VodDetailFragment owner,boolean immediate){this.owner=owner;this.immediate=immediate;}
    @Override
    public void run() {
        if (immediate) {
            ViewUtils.setFocus(owner.videoView,true,true);
            return;
        }
        int pos=owner.movie.getPlayPos();
        int groupCurrIndex=pos/40; //当前选集所在的组
        // The group lists are reset only when the play position lies in a different group. The new
        // group is then announced through movieItemListener as if it had been selected.
        if (owner.groupAdapter.getSrcSelIndex() !=groupCurrIndex) {
            owner.groupAdapter.resetFocusedColor();
            owner.groupAdapter.setSrcSelIndex(groupCurrIndex);
            owner.groupAdapter.setSelIndex(-1);
            owner.episodeAdapter.resetFocusedColor();

            ItemEventListener listener = owner.movieItemListener;
            if (listener != null)
                listener.onItemSelected(null,
                        groupCurrIndex > 0 ? groupCurrIndex : 0);
        }

        ViewUtils.setFocus(owner.videoView,false,false);
        View lastFocusView=owner.lastFocusView;
        // If the play or full-screen button held focus last, focus returns to the play button
        // instead of the episode list.
        if(lastFocusView==owner.playButton || lastFocusView==owner.fullScreenButton){
            ViewUtils.setFocus(owner.playButton,true,true);
        }else {
            if (owner.listRootDown.getDescendantFocusability() ==
                    ViewGroup.FOCUS_AFTER_DESCENDANTS) { //选集列表可获焦时才定位选集
                // Posted so it runs after listRootDown's pending layout. The play position is read
                // again at that time, and a negative episode index is clamped to 0.
                owner.listRootDown.post(new Runnable() {
                    @Override
                    public void run() {
                        int playPos = owner.movie.getPlayPos();
                        int itemCurrIndex = playPos % 40; //当前选集的集数索引
                        owner.episodeAdapter.setSelection(itemCurrIndex < 0 ? 0 : itemCurrIndex);
                        owner.episodeAdapter.resetFocusedColor();
                        owner.episodeAdapter.highlightPosition(playPos);
                    }
                });
            }
        }
    }
}
