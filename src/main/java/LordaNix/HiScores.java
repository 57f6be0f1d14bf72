/*
 * Keeps a five-entry high-score table in the record store LordaNixHiscores and mirrors it in the
 * names and scores arrays, with the highest score at index 0. Each record holds an int score and
 * then a UTF name. compare sorts records by ascending score, and readRecords fills the arrays from
 * index 4 down to 0, so the lowest score lands at index 4. insertScore reloads the table, merges
 * in the new entry, deletes every record and writes all five entries back. Store errors are
 * swallowed and leave the arrays as they were.
 */
package LordaNix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Top five high scores in the store LordaNixHiscores. Each record is an int score followed by a UTF
 * name.
 */
public class HiScores implements RecordFilter,RecordComparator
{
    private RecordStore store = null;
    /**
     * These defaults stay in place until records are read, and any slot with no matching record
     * keeps its default.
     */
    public String names[] = {"Max", "Maxima","Hans","Mary","Peter"};
    public int scores[] = {1000,800,600,400,200};
    /**
     * This is the name that matches accepts; when it is null, matches rejects every record.
     */
    public static String filterName = null;

    public int getLowestScore()
    {
        int i = 0;
        byte[] input = new byte[100];
        ByteArrayInputStream bais;
        DataInputStream dis;
        RecordEnumeration re;
        try
        {
            int index;
            i = 4;
            // The filter is null, so every record is listed; this object is the comparator,
            // which lists them lowest score first.
            re = store.enumerateRecords(null, this, true);
            while (re.hasNextElement())
            {
    	    	index = re.nextRecordId();
    	    	int l = store.getRecordSize(index);
    	    	// The buffer is reused across records and is replaced with one 40 bytes larger
    	    	// than any record that does not fit.
    	    	if (l > input.length)
                {
	    	    	input = new byte[l + 40];
    	    	}
    	    	store.getRecord(index, input, 0);

                bais = new ByteArrayInputStream(input);
                dis = new DataInputStream(bais);
                int actScore;
                String playerName;
                actScore = dis.readInt();
                playerName = dis.readUTF();
                // Records beyond the fifth are not copied.
                if (i >= 0)
                {
                    scores[i] = actScore;
                    names[i] = playerName;
                    i --;
                }
            }
            re.destroy();
        }
        catch (Exception e){}
        // Returns the lowest score in the table. With an empty or unopened store this is the
        // current scores[4], which is 200 by default.
        return scores[4];
    }


    /**
     * Copies the enumerated records into the arrays from index 4 down to 0 and then destroys the
     * enumeration. Callers pass an ascending enumeration, so index 0 ends up with the highest
     * score.
     */
    private void readRecords(RecordEnumeration re)
    {
        int i = 4;
        byte[] input = new byte[100];
        ByteArrayInputStream bais;
        DataInputStream dis;
        try
        {
            int index;
            while (re.hasNextElement())
            {
    	    	index = re.nextRecordId();
    	    	int l = store.getRecordSize(index);
    	    	if (l > input.length)
                {
	    	    	input = new byte[l + 40];
    	    	}
    	    	store.getRecord(index, input, 0);

                bais = new ByteArrayInputStream(input);
                dis = new DataInputStream(bais);
                int actScore;
                String playerName;
                actScore = dis.readInt();
                playerName = dis.readUTF();
                if (i >= 0)
                {
                    scores[i] = actScore;
                    names[i] = playerName;
                    i --;
                }
            }
            re.destroy();
        }
        catch (Exception e){}
    }

    /**
     * Appends one record. Encoding and store failures are ignored, and nothing is reported.
     */
    public void saveScore(int score, String name)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos;
        try
        {
            dos = new DataOutputStream(baos);
            dos.writeInt(score);
            dos.writeUTF(name);
        }
        catch (IOException e){}
        byte[] input = baos.toByteArray();
        try
        {
            store.addRecord(input, 0, input.length);
        }
        catch (RecordStoreException e){}
    }

    /**
     * Orders two records by their leading int only, and a record too short to hold one counts as
     * 0. For example, scores 400 and 600 give PRECEDES, so enumerations run lowest first.
     */
    public int compare(byte[] rec1, byte[] rec2)
    {
        ByteArrayInputStream bais;
        DataInputStream dis;
        bais = new ByteArrayInputStream(rec1);
        dis = new DataInputStream(bais);
        ByteArrayInputStream bais2;
        DataInputStream dis2;
        bais2 = new ByteArrayInputStream(rec2);
        dis2 = new DataInputStream(bais2);
        int i1 = 0;
        int i2 = 0;
        try
        {
            i1 = dis.readInt();
            i2 = dis2.readInt();
        }
        catch (EOFException e)
        {
        }
        catch (IOException e)
        {
        }
        if (i1 < i2)
        {
            return RecordComparator.PRECEDES;
        }
        if (i1 > i2)
        {
            return RecordComparator.FOLLOWS;
        }
        return RecordComparator.EQUIVALENT;
    }

    /**
     * Deletes every record.
     */
    public void clearRecords()
    {
        int i = 0;
        RecordEnumeration re;
        try
        {
            re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement())
            {
    	    	i = re.nextRecordId();
    	    	store.deleteRecord(i);
            }
            re.destroy();
        }
        catch (RecordStoreException e){}
    }

    /**
     * Reads the int score only to reach the name. A record that ends early leaves name null, which
     * never equals filterName.
     */
    public boolean matches(byte[] candidate) throws IllegalArgumentException
    {
        if (filterName == null)
        {
            return false;
        }

        ByteArrayInputStream bais;
        DataInputStream dis;
        int i = 0;
        bais = new ByteArrayInputStream(candidate);
        dis = new DataInputStream(bais);
        String name = null;

        try
        {
            i = dis.readInt();
            name = dis.readUTF();
        }
        catch (EOFException e){}
        catch (IOException e){}
        return filterName.equals(name);
    }

    public HiScores()
    {
        try
        {
            // The second argument creates the store if it does not exist; if opening fails, store
            // stays null.
            this.store = RecordStore.openRecordStore("LordaNixHiscores", true);
        }
        catch (RecordStoreException e){}
    }

    public void loadScores()
    {
        try
        {
            readRecords(store.enumerateRecords(null, this, true));
        }
        catch (RecordStoreException e){}
    }

    /**
     * Example with the default table and a new score of 700. Positions 0 and 1 keep 1000 and 800.
     * Position 2 takes 700 and carries 600 down, 600 then displaces 400, 400 displaces 200, and
     * 200 is dropped. The result is 1000, 800, 700, 600, 400. A score equal to an existing entry
     * goes below it, because the test is strictly less.
     */
    public void insertScore(int score, String name)
    {
        loadScores();
        int nextScore = score;
        int[] newScores = new int[5];
        String nextName = name;
        String[] newNames = new String[5];
        for(int i = 0; i < scores.length; i++)
        {
            newScores[i] = scores[i];
            newNames[i] = names[i];
            if (scores[i] < nextScore)
            {
                newScores[i] = nextScore;
                newNames[i] = nextName;
                nextScore = scores[i];
                nextName = names[i];
            }
            // An empty name slot is saved as a dash placeholder, so writeUTF never gets null.
            if (newNames[i] == null)
            {
                newNames[i] = "-----";
            }
        }
        // The table is rewritten whole: every old record is deleted, and then exactly five are
        // added.
        clearRecords();
        for(int i = 0; i < scores.length; i++)
        {
            saveScore(newScores[i], newNames[i]);
        }
    }
}
