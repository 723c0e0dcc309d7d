/*
 * Keeps one lazily created shared registry of Fragment objects, with a counter that follows the
 * list size through add and remove.
 */
package app.vod;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EventBus {
    public static EventBus instance;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Double-checked locking: the class lock is taken only while no instance exists, so later
     * calls return the stored instance without locking.
     */
    public static EventBus getInstance(){
        if(instance==null){
            synchronized (EventBus.class){
                if(instance==null){
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }
    /**
     * Changes only when a fragment is actually added or removed, so it stays equal to
     * fragments.size().
     */
    public int count;
    public EventBus(){
    }
    public void removeFragment(Fragment fragment) {
        // Null or unregistered fragments are ignored, so the count never drops for a no-op
        // removal.
        if(fragment!=null&&fragments.contains(fragment)){
            fragments.remove(fragment);
            count--;
        }
    }

    public void addFragment(Fragment fragment) {
        // The contains check keeps each fragment at most once, so adding it twice increments count
        // only once.
        if(fragment!=null&&!fragments.contains(fragment)){
            fragments.add(fragment);
            count++;
        }
    }
}
