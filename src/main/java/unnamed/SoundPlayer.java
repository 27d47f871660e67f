/*
 * Wraps one MMAPI Player that plays one of three bundled tracks, picked by index into the parallel
 * path and MIME-type arrays. playTrack builds and prefetches a player for a track and keeps its
 * VolumeControl. playLooped reuses that player if the track matches and rebuilds it otherwise, and
 * it starts playback only while GameCanvas.enableMusic is set. pause and resume stop and restart
 * the same player, and the listener restarts track 0 when the audio device becomes available
 * again.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{    
    
    private Player player;
    
    /**
     * GameUtil.playMusic reads this to choose which track to restart.
     */
    byte currentTrack = 0;    
    
    /**
     * Kept so resume can reapply the count last given to playLooped; -1 loops without end.
     */
    private int loopCount;   
    
   
    private String[] trackPaths =
    {
        "/sounds/title.mid",
        "/sounds/beep.amr",
        "/sounds/bg_sound.mid",
    };
    
    private String[] trackMimeTypes =
    {
        "audio/midi", "audio/amr", "audio/midi"
    };
    
    VolumeControl volumeControl;
    public SoundPlayer()
    {        
    }    
    
    public final void playTrack(byte aTrack)
    {
        currentTrack = aTrack;
        try
        {
            // Only one player exists at a time, so the old one is stopped and closed before a new
            // one is built.
            if (player != null)
                releasePlayer();

            InputStream is = (GameMIDlet.instance.getClass())
                    .getResourceAsStream(trackPaths[aTrack]);
            player = Manager.createPlayer(is, trackMimeTypes[aTrack]);
            player.addPlayerListener(this);  
            player.realize();
            player.prefetch();

            // If the player has no volume control, the null result makes setLevel throw. The catch
            // swallows that and volumeControl stays null, which callers check for.
            volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
            volumeControl.setLevel(100);
        } catch (Exception ignored) {}
    }
    
    public final void releasePlayer()
    {
        try
        {
            if (player != null)
            {
                player.stop();
                player.deallocate();
                player.removePlayerListener(this);
                player.close();
            }
            player = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }            
    }
    
    public final void stop()
    {
        try
        {
           if (player != null)
                player.stop();
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }         
    }
    
    public final void playLooped(byte aTrack, int aLoopCount)
    {
        loopCount = aLoopCount;
        
        if (currentTrack != aTrack || player == null)
        {
            releasePlayer();
            playTrack(aTrack);
        }

        try
        {
            // A started player rejects setLoopCount, so it is stopped first.
            stop();
            if (GameCanvas.enableMusic)
            {
                player.setLoopCount(aLoopCount);
                player.start();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }          
    }
    
    public final void pause()
    {
        try
        {
            if (player != null)
                player.stop();
        } catch (Exception e)
        {
            e.printStackTrace();
        }          
    }
    
    public final void resume()
    {        
        try
        {
            if (GameCanvas.enableMusic)
            {
                // If the player is already started, setLoopCount throws here and the catch prints
                // it.
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }         
    }
    
    public final boolean isPlaying()
    {
        if (player != null && player.getState() == Player.STARTED)
            return true;  
        
        return false;
    }
    
    public final void playerUpdate(Player aPlayer, String aString, Object aObj) 
    {
        if( aString.compareTo( PlayerListener.DEVICE_AVAILABLE ) == 0 )
        {            
            if(currentTrack == 0)
            {
                playTrack(currentTrack);
                // playTrack has just set currentTrack and a player, so playLooped reuses that
                // player instead of loading the track again.
                playLooped(currentTrack, -1);
            }
        } else if( aString.compareTo(PlayerListener.DEVICE_UNAVAILABLE ) == 0 )
        {
        }
    } 
}
