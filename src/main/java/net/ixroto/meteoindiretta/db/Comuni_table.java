package net.ixroto.meteoindiretta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.ixroto.meteoindiretta.data.Comune;

/**
 * Every method opens its own Meteo_db connection, so the comuni table is created on first use if
 * meteo.db does not exist yet.
 */
public class Comuni_table {

    private Context _context;

    public Comuni_table (Context pContext) {
        _context = pContext;
    }

    /**
     * Metodo utilizzato per inserire i comuni all'interno del database.
     * Il lavoro viene svolto utilizzando il file CSV contenuto nella cartella ASSETS, il quale
     * viene emulato da un InputStream per poter permettere la lettura da file tramite chiamate
     * al sistema Android.
     */
    public void addComuni() {
        // Each line of comuni.csv must hold at least four semicolon-separated fields: id, name,
        // province and ordering. A shorter line makes field[3] throw
        // ArrayIndexOutOfBoundsException, which none of the catch blocks handle.
        String query = "";
        String id_word;
        String comune_word;
        String provincia_word;
        String ordering_word;
        int count = 0;

        // The delete runs inside the transaction, so it is rolled back if reading or inserting
        // fails later.
        Meteo_db db = null;
        BufferedReader bufferedReader = null;
        try {

            // apro la connessione al database
            db = new Meteo_db(_context).open();

            // All inserts share one transaction with the delete, so they are committed together
            // and much faster than one commit per row.
            db.beginTransaction();

            // innanzitutto pulisco la tabella, rendendo vuoti tutti i record della tabella comuni
            db.delete("comuni", null, null);

            // uso l'InputStream per poter leggere a proprio piacimento il file CSV
            InputStreamReader isReader = new InputStreamReader(_context.getAssets().open("comuni.csv"));
            bufferedReader = new BufferedReader(isReader);

            String line = "";

            // leggo una riga nel file finché non trovo la fine del file
            while ((line = bufferedReader.readLine()) != null) {

                // la linea è riferita a un comune.
                // la linea, che si trova nel file, è composta tutti i campi racchiusi fra virgolette
                // e separati da punto e virgola.
                // con lo split spezzo la stringa in tutte le parti usando come separatore il punto e virgola
                String[] field = line.split(";");
                // se ho separato le parti con il punto e virgola, rimuovo da ogni campo le virgolette.

                // NB: nella stringa query ci sono delle virgole messe "a mano" in modo tale da non doverle
                // reinserire nei singoli campi estratti dallo split

                // nomi dei campi della tabella comuni in accordo con l'ordine in cui i campi
                // vanno inseriti all'interno del database:
                //      - id_comune
                //      - nome_comune
                //      - provincia
                //      - ordering

                // l'id del comune è numerico e non viene racchiuso tra virgolette
                id_word = field[0].replace("\"", "") + ",";

                // rimuovo anche eventuali singoli apici, in quanto alcuni nomi di comuni contengono questo carattere,
                // rappresentando un problema per SQL
                comune_word = "\"" + field[1].replace("'", "xxx").replace("\"", "") + "\"" + ",";

                // ogni campo, nel database, è racchiuso tra virgolette
                provincia_word = "\"" + field[2].replace("'", "xxx").replace("\"", "") + "\"" + ",";

                // ogni campo, nel database, è racchiuso tra virgolette
                ordering_word = "\"" + field[3].replace("'", "xxx").replace("\"", "") + "\"";

                // Double quotes are stripped from every field, and the text values are wrapped in
                // double quotes. Apostrophes in text values are stored as "xxx", for example
                // "Sant'Angelo" becomes "SantxxxAngelo". Only nome_comune is turned back into an
                // apostrophe when read, by searchComuni and getFavorites. The id is left unquoted.
                query = "INSERT INTO comuni (id_comune, nome_comune, provincia, ordering) VALUES (" + id_word + comune_word + provincia_word + ordering_word + ");";

                db.execSQL(query);

                count++;
            }

            // This is reached only if every line was inserted. If an exception jumps past it, no
            // row of this import is committed and the old rows stay.
            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while adding comuni.");
            e.printStackTrace();

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught before it
            // for this branch to be reachable.
            Log.e("METEO_DB", "Error while getting csv file.");
            e.printStackTrace();

        } catch (IOException e) {
            Log.e("METEO_DB", "Error while reading buffer.");
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();

                // chiudo la connessione al database
                db.close();
            }
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Metodo utilizzato per ricavare il nome di un comune dal proprio id_comune.
     * @param id_comune : id_comune di cui si vuole trovare il nome.
     * @return nomeComune : stringa contenente il nome del comune.
     */
    public String getComuneName(int id_comune) {
        // The id_comune must exist. On an empty cursor, getString throws
        // CursorIndexOutOfBoundsException, which is not a SQLiteException. The "xxx" stored in
        // place of apostrophes is turned back into them, as searchComuni and getFavorites do.
        String nomeComune = "";

        try {
            Meteo_db db = new Meteo_db(_context).open();

            // The single string is passed to SQLite as a comma-separated column list, so index 1
            // is nome_comune.
            Cursor cursor = db.query("comuni", new String[]{"id_comune, nome_comune"}, "id_comune = '"+id_comune+"'", null, null, null, null);

            cursor.moveToFirst();

            nomeComune = cursor.getString(1).replace("xxx", "'");

            cursor.close();
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO", "Error while getting comune name.");
            e.printStackTrace();
        }

        return nomeComune;
    }

    /**
     * Metodo utilizzato per ricavare la provincia di un comune dal proprio id_comune.
     * @param id_comune : id_comune di cui si vuole trovare la provincia.
     * @return provincia : stringa contenente la provincia.
     */
    public String getProvincia(int id_comune) {
        String provincia = "";

        try {
            Meteo_db db = new Meteo_db(_context).open();

            // Index 2 is provincia. It is returned with any "xxx" left as stored.
            Cursor cursor = db.query("comuni", new String[]{"id_comune, nome_comune, provincia"}, "id_comune = '"+id_comune+"'", null, null, null, null);

            cursor.moveToFirst();

            provincia = cursor.getString(2);

            cursor.close();
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO", "Error while getting comune name.");
            e.printStackTrace();
        }

        return provincia;
    }

    /**
     * Metodo utilizzato come supporto per trovare i comuni il cui nome inizia con una certa stringa pari a searchText.
     * In questo modo l'utente che vuole ricercare un comune può utilizzare una stringa di ricerca che contiene solo parti del nome cercando.
     * La ricerca ritorna sotto forma di lista di oggetti di tipo Comune, ovvero una parte delle informazioni relative al comune.
     * @param searchText : testo contenente parte del nome del comune di cui si fa la ricerca.
     * @return La lista di oggetti di tipo Comune contenenti le informazioni relative al comune. Se non viene trovato, la lista è vuota.
     */
    public ArrayList<Comune> searchComuni(String searchText) {
        // Matches names starting with searchText. Its apostrophes become "xxx" to match the stored
        // form, for example "Sant'" is searched as "Santxxx%". LIKE is case-insensitive for ASCII
        // in SQLite, and "%" or "_" typed by the user act as wildcards. An empty searchText
        // returns every comune. Results are sorted by ordering descending, then by name.
        int id_comune = 0;
        String nome_comune = "";
        String provincia = "";
        int favorite = 0;

        ArrayList<Comune> comuni = new ArrayList<Comune>();

        try {
            Meteo_db db = new Meteo_db(_context).open();

            Cursor cursor = db.query("comuni", new String[]{"id_comune, nome_comune, provincia, ordering, favorite"}, "nome_comune LIKE ?", new String[]{searchText.replace("'", "xxx") + "%"}, null, null, "ordering DESC, nome_comune ASC");

            // With no match, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and the list is empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                id_comune = cursor.getInt(0);
                nome_comune = cursor.getString(1);
                provincia = cursor.getString(2);

                favorite = cursor.getInt(4);

                comuni.add(new Comune(id_comune, nome_comune.replace("xxx", "'"), provincia, favorite));

                cursor.moveToNext();
            }

            cursor.close();
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while searching comuni_table.");
            e.printStackTrace();
        }

        return comuni;
    }

    /**
     * Metodo utilizzato per impostare come preferito o meno un comune all'interno del database usando come riferimento l'oggetto.
     * @param comune : oggetto che contiene tutte le informazioni relative al codice comune di cui si vuole cambiare stato.
     */
    public void setFavorite(Comune comune) {
        // The favorite column receives getFavorite() unchanged. getFavorites and isFavorite treat
        // only 1 as favorite. If no row has this id, update changes nothing and raises no error.
        int _id_comune = comune.get_id_comune();
        int fav_state = comune.getFavorite();

        try {
            // apro la connessione al database
            Meteo_db db = new Meteo_db(_context).open();

            ContentValues cv = new ContentValues();
            cv.put("favorite", fav_state);

            db.update("comuni", cv, "id_comune = "+_id_comune, null);

            // chiudo la connessione al database
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while setting favorite.");
            e.printStackTrace();
        }
    }

    /**
     * Metodo utilizzato per impostare come preferito o meno un comune all'interno del database usando soltanto l'ID del codice comune e il suo stato di preferito.
     * @param _id_comune : codice comune di cui si vuole cambiare il valore di preferito.
     * @param fav_state : stato di preferito da impostare per il codice comune dato.
     */
    public void setFavorite(int _id_comune, int fav_state) {

        // Same as setFavorite(Comune), but without needing a Comune object.
        try {
            // apro la connessione al database
            Meteo_db db = new Meteo_db(_context).open();

            ContentValues cv = new ContentValues();
            cv.put("favorite", fav_state);

            db.update("comuni", cv, "id_comune = "+_id_comune, null);

            // chiudo la connessione al database
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while setting favorite.");
            e.printStackTrace();
        }
    }

    /**
     * Metodo utilizzato per ritornare i comuni contenuti all'interno della lista dei preferiti.
     * @return Lista di oggetti di tipo Comune, ognuno dei quali contenente le informazioni di un comune preferito.
     */
    public ArrayList<Comune> getFavorites() {
        // SELECT * relies on the column order of CREATE_COMUNI_TABLE: 0 id_comune, 1 nome_comune,
        // 2 provincia. Sorting is by name first, unlike searchComuni. Every result is built with
        // favorite set to 1, because the query only returns those rows.
        int id_comune = 0;
        String nome_comune = "";
        String provincia = "";

        ArrayList<Comune> preferiti = new ArrayList<Comune>();

        try {
            Meteo_db db = new Meteo_db(_context).open();

            Cursor cursor = db.rawQuery("SELECT * FROM comuni WHERE favorite = 1 ORDER BY nome_comune ASC, ordering DESC", null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                id_comune = cursor.getInt(0);
                nome_comune = cursor.getString(1);
                provincia = cursor.getString(2);

                preferiti.add(new Comune(id_comune, nome_comune.replace("xxx", "'"), provincia, 1));

                cursor.moveToNext();
            }

            cursor.close();
            db.close();

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while getting favorites.");
            e.printStackTrace();
        }

        return preferiti;
    }

    /**
     * Metodo utilizzato per indicare se un comune appartiene o meno ai comuni preferiti,
     * dato il suo codice identificativo, l'id_comune.
     * @param id_comune : id del comune di cui si vuole controllare il valore di preferito.
     * @return true : se il comune è preferito.
     * @return false : se il comune non è preferito.
     */
    public boolean isFavorite(int id_comune) {

        // Returns false both when the comune is not a favorite and when the query fails.
        try {
            Meteo_db db = new Meteo_db(_context).open();

            Cursor cursor = db.rawQuery("SELECT * FROM comuni WHERE id_comune = " + id_comune + " AND favorite = 1", null);

            cursor.moveToFirst();

            boolean favorite = cursor.getCount() != 0;

            cursor.close();
            db.close();

            return favorite;

        } catch (SQLiteException e) {
            Log.e("METEO_DB", "Error while checking if favorite");
            e.printStackTrace();
        }

        return false;
    }

}
