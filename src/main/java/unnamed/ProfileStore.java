/*
 * Saves and loads five player slots with the MIDP record store. The profile_state store holds each
 * slot's state, label, open stage count and character, in slot order. Each slot whose state is 1
 * also has its own store, named from slotNames, holding its eight stage scores. The static arrays
 * are the working copy: setSlot and clearSlot change them and then rewrite everything through
 * saveProfile, while getSlotState reloads everything first. Loading and saving must handle the
 * fields in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ProfileStore
{
    private static String[] slotNames = new String[5];
    
    private static int[] slotStates = new int[5];

    public static String[] slotLabels = new String[5];
    
    public static int[] slotOpenStages  = new int[5];
    
    public static int[] slotCharacters  = new int[5];

	public static int[][] slotStageScores = new int[5][];
    
    
    public static int currentSlot;
    
    public static String playerName;

    public static int score;
    
    public static int currentStage;
    
    static
    {
        for (int i = 0; i < 5; i++)
        {
            // Slot store names are localized text 66 plus the index. UiText must therefore have
            // loaded its strings before this class is first used, and different text opens
            // different stores.
            slotNames[i] = UiText.getInstance().get(66) + i;
            slotStates[i] = 0;
            // These defaults describe an empty slot: state 0, a placeholder label, stage 1 open,
            // character 0 and eight zero scores.
            slotLabels[i] = "_ _ _";
            slotOpenStages[i] = 1;
            slotCharacters[i] = 0;
        	slotStageScores[i] = new int[8];
        	slotStageScores[i][0] = 0; 
        	slotStageScores[i][1] = 0; 
        	slotStageScores[i][2] = 0; 
        	slotStageScores[i][3] = 0; 
        	slotStageScores[i][4] = 0; 
        	slotStageScores[i][5] = 0; 
        	slotStageScores[i][6] = 0; 
        	slotStageScores[i][7] = 0;
        }
        
        currentSlot = 0;
    }
    
    public ProfileStore()
    {        
    }
    
    public static int getSlotState(int aIndex)
    {
        try
        {
            // Every call rereads the whole profile. On a first run the new store has no record 1,
            // so loadProfile returns false and the answer is 0.
            if (!loadProfile())
                return 0;
            
            return slotStates[aIndex];
            
        } catch (Exception e)
        {
            // An index outside 0..4 also ends up here and gives 0.
            e.printStackTrace();            
        }
        
        return 0;
    }
    
    public static void setSlot(int aSlotId, int aSlotState, String aLabel, int aOpenStages, int aCharacter)
    {
        // Marking the slot as in use (state 1) is what makes saveProfile write its score store and
        // loadProfile read it.
        slotStates[aSlotId] = 1;
        slotLabels[aSlotId] = aLabel;
        slotOpenStages[aSlotId] = aOpenStages;
        slotCharacters[aSlotId] = aCharacter;
        
        try
        {
            // The in-memory change stays whether or not the write succeeds; exceptions are only
            // printed.
            saveProfile();
        } catch (Exception e)
        {
            e.printStackTrace();
        }        
    }
    
    public static void clearSlot(int aSlotId)
    {
    	slotStates[aSlotId] = 0;
    	slotLabels[aSlotId] = "_ _ _";
    	slotOpenStages[aSlotId] = 1;
    	// The cleared slot's score store is left on the device, but state 0 keeps loadProfile from
    	// reading it.
    	slotStageScores[aSlotId] = new int[8];
    	slotCharacters[aSlotId] = 0;
    	
    	try
        {
            saveProfile();
        } catch (Exception e)
        {
            e.printStackTrace();
        }    
    }    
    
    public static boolean loadProfile()
    {
        RecordStore rs = null;        

        try
        {
            // Because the store is created if missing, a first run fails at getRecord rather than
            // at open, and that still returns false.
            rs = RecordStore.openRecordStore("profile_state", true);
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            
            for (int i = 0; i < slotStates.length; i++)
            {
                slotStates[i] = dis.readInt();
                slotLabels[i] = dis.readUTF();
                slotOpenStages[i] = dis.readInt();
                slotCharacters[i] = dis.readInt();
                
                // Scores load only for slots in use, and a failure inside loadSlot does not change
                // this method's result.
                if (slotStates[i] == 1)
                    loadSlot(i);
            }

            dis.close();
            bais.close();

        } catch (IOException ioe)
        {
            // A failure partway through leaves the slots already read updated and the rest
            // unchanged.
            return false;
        } catch (RecordStoreException rse)
        {
            return false;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsoe)
            {
            } catch (RecordStoreException rse)
            {
            }
        }
        return true;
    }
    
    public static boolean saveProfile()
    {
        RecordStore rs = null;        

        try
        {
            try
            {                
                // After the delete, record 1 does not exist in the new store, so setRecord below
                // throws and addRecord creates it. The first record in a new store gets id 1,
                // which is the id loadProfile reads.
                RecordStore.deleteRecordStore("profile_state");
            } catch (RecordStoreNotFoundException nfe)
            {}
            rs = RecordStore.openRecordStore( "profile_state", true);                        
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < slotStates.length; i++)
            {
                dos.writeInt(slotStates[i]);
                dos.writeUTF(slotLabels[i]);
                dos.writeInt(slotOpenStages[i]);
                dos.writeInt(slotCharacters[i]);
                
                if (slotStates[i] == 1)
                {
                    try
                    {
                        // Score stores are written inside this loop, and a failure there is
                        // printed without stopping the profile save.
                        saveSlot(i);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }            
            dos.flush();
            byte[] arr = baos.toByteArray();
            try
            {                
                rs.setRecord(1, arr, 0, arr.length);
            } catch (InvalidRecordIDException idrie)
            {
                rs.addRecord(arr, 0, arr.length);
            }

            dos.close();
            baos.close();

        } catch (IOException ioe)
        {
            return false;
        } catch (RecordStoreException rse)
        {
            return false;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsoe)
            {
            } catch (RecordStoreException rse)
            {
            }
        }
        return true;
    }
    
    private static boolean loadSlot(int aSlot)
    { 
    	RecordStore rs = null;        

        try
        {
            rs = RecordStore.openRecordStore( slotNames[aSlot], true);
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);

            // Reads as many ints as the slot's score array holds, eight, in the order saveSlot
            // writes them.
            for (int i = 0; i < slotStageScores[aSlot].length; i++)
            {
            	slotStageScores[aSlot][i] = dis.readInt();
            }

            dis.close();
            bais.close();

        } catch (IOException ioe)
        {
            // On failure the scores keep their current values.
            return false;
        } catch (RecordStoreException rse)
        {
            return false;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsoe)
            {
            } catch (RecordStoreException rse)
            {
            }
        }
        return true; 
    }
    
    private static boolean saveSlot(int aSlot)
    { 
    	RecordStore rs = null;        
    	
        try
        {
            try
            {                
                // Uses the same delete-then-create pattern as saveProfile, so addRecord makes
                // record 1.
                RecordStore.deleteRecordStore(slotNames[aSlot]);
            } catch (RecordStoreNotFoundException nfe)
            {}
            rs = RecordStore.openRecordStore( slotNames[aSlot], true);                        
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < slotStageScores[aSlot].length; i++)
            {
               dos.writeInt(slotStageScores[aSlot][i]);
            }            
            dos.flush();
            byte[] arr = baos.toByteArray();
            try
            {                
                rs.setRecord(1, arr, 0, arr.length);
            } catch (InvalidRecordIDException idrie)
            {
                rs.addRecord(arr, 0, arr.length);
            }

            dos.close();
            baos.close();

        } catch (IOException ioe)
        {
            return false;
        } catch (RecordStoreException rse)
        {
            return false;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsoe)
            {
            } catch (RecordStoreException rse)
            {
            }
        }
        return true; 
    }
    
    
}
