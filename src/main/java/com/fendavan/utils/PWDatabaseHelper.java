package com.fendavan.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;

import java.sql.SQLException;
import java.util.ArrayList;

// database helper class for interfacing with Ormlite database library
public class PWDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	// name of the database file
	private static final String DATABASE_NAME = "PWDataStore.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 4;

	private static final String TAG = PWDatabaseHelper.class.getSimpleName();
	
	public static final String PW_DOMAIN_OBJECT_TABLE_NAME = "pw_domain_objects";

	// the DAO (data access object) we use to access(CRUD) the data base
	private Dao<PWArticle, Integer> PWArticleDao = null;
	private Dao<PWProduct, Integer> PWProductDao = null;
	private Dao<PWSession, Integer> PWSessionDao = null;
	private Dao<PWExhibitor, Integer> PWExhibitorDao = null;


	public PWDatabaseHelper(Context context)
	{
		// The raw ORMLite config lets DAOs be built from a prebuilt table description, and the
		// version here must rise whenever the steps in onUpgrade change.
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
	}

	/**
	 * Escapes a string for use in SQL by doubling its single quotes.
	 * Strings without single quotes are only trimmed; null becomes "".
	 */
	public static String sqlEscapeString(String s)
	{

		if (s == null)
			return "";

		// With no quote present the trimmed string is returned, but once a quote is found the
		// untrimmed original is escaped, so surrounding whitespace is kept only in that case.
		if (s.indexOf('\'') == -1)
			return s.trim();

		// The capacity is only a starting size; the builder grows as the doubled quotes are
		// appended.
		StringBuilder sb = new StringBuilder(s.trim().length());

		if (s.indexOf('\'') != -1)
		{
			final int length = s.length();
			for (int i = 0; i < length; i++)
			{
				char c = s.charAt(i);

				// Each quote is written twice, so "it's" becomes "it''s", which SQL reads as one
				// literal quote inside a quoted string.
				if (c == '\'')
					sb.append('\'');

				sb.append(c);
			}

		}

		return sb.toString();

	}

	/**
	 * This callback is used when we need to create a new database.
	 * Once a database has already been created, any new objects specified here
	 * will not be added to the database, it will have to be done manually or
	 * in onUpgrade.
	 * 
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource)
	{

		// we need to make sure the database has the table defined

		try
		{
			Log.i(TAG, "Creating PWDomainObject Table");
			TableUtils.createTable(connectionSource, PWArticle.class);
			TableUtils.createTable(connectionSource, PWSession.class);
			TableUtils.createTable(connectionSource, PWProduct.class);
			TableUtils.createTable(connectionSource, PWExhibitor.class);
			Log.i(TAG, "created new entries in onCreate: ");

		}
		catch (SQLException e)
		{
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Inserts the given articles into the database.
	 * 
	 * @param articleList
	 *            - list of articles to insert
	 * @return boolean true once all articles were inserted
	 * @throws SQLException
	 */
	public boolean insertArticles(ArrayList<PWArticle> articleList)
			throws SQLException
	{
		// Each item is inserted on its own, so an exception partway leaves the earlier articles
		// stored; the method never returns false.
		Dao<PWArticle, Integer> articleDao = getPWArticleDataDao();
		for (PWArticle item : articleList)
		{
			articleDao.create(item);
			Log.i(TAG, "Creating Article: " + item.getTitle());
		}

		return true;
	}

	/**
	 * This call back is used when we change our PWDomainObject and need to
	 * upgrade the database
	 * 
	 * @param sqLiteDatabase
	 *            - the SQLite Database that contains the table we want to
	 *            change
	 * @param connectionSource
	 *            - connection source used to create the new tables
	 * @param oldVersion
	 *            - int of the current version of PWDomainObject Table
	 * @param newVersion
	 *            - int of the version we choose. (required to be the same as
	 *            variable DATABASE_VERSION )
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase,
			final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion)
	{
		Log.i(PWDatabaseHelper.class.getName(), "Creating PWDomainObject UPGRADE3");
		try
		{
			Dao<PWArticle, Integer> articleDao = getPWArticleDataDao();
			
			// Only version 1 lacks articleType; a database at version 2 or 3 already has it, so
			// this runs for exactly one old version.
			if (oldVersion == 1) {
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN articleType STRING;");
			}
			
			// Versions 1 and 2 both fall through here, so steps stack: upgrading from 1 runs this
			// block and the next one too, in version order.
			if (oldVersion < 3) {
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN imageUrlRemote STRING;");
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN imageUrl2Remote STRING;");
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN imageUrl3Remote STRING;");
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN articlePath STRING;");
				articleDao.executeRaw("ALTER TABLE `PWArticles` ADD COLUMN contentUrl STRING;");
				// Existing article rows are dropped because they lack the new remote image, path
				// and content values.
				articleDao.executeRaw("DELETE FROM `PWArticles`;");
			}
			
			// These tables first appear in version 4; onCreate builds all four tables for a fresh
			// install, so both paths must list the same classes.
			if (oldVersion < 4) {
				TableUtils.createTable(connectionSource, PWSession.class);
				TableUtils.createTable(connectionSource, PWProduct.class);
				TableUtils.createTable(connectionSource, PWExhibitor.class);
			}
		}
		catch (SQLException e)
		{
			// The failure is passed on, so the upgrade is rolled back, the version number stays and
			// the upgrade is retried on the next open.
			Log.e(TAG, "Exception: ", e);
			throw new RuntimeException(e);
		}
	}

	public Dao<PWArticle, Integer> getPWArticleDataDao() throws SQLException
	{
		// The DAO is built once and cached until close clears it; the helper does no locking
		// around this check.
		if (PWArticleDao == null)
		{
			PWArticleDao = getDao(PWArticle.class);
		}
		return PWArticleDao;
	}
	
	public Dao<PWProduct, Integer> getPWProductDataDao() throws SQLException
	{
		if (PWProductDao == null)
		{
			PWProductDao = getDao(PWProduct.class);
		}
		return PWProductDao;
	}
	
	public Dao<PWSession, Integer> getPWSessionDataDao() throws SQLException
	{
		if (PWSessionDao == null)
		{
			PWSessionDao = getDao(PWSession.class);
		}
		return PWSessionDao;
	}
	
	public Dao<PWExhibitor, Integer> getPWExhibitorDataDao() throws SQLException
	{
		if (PWExhibitorDao == null)
		{
			PWExhibitorDao = getDao(PWExhibitor.class);
		}
		return PWExhibitorDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close()
	{
		super.close();
		// The cached DAOs are cleared after closing so the next getter call builds them again
		// against a fresh connection.
		PWArticleDao = null;
		PWProductDao = null;
		PWSessionDao = null;
		PWExhibitorDao = null;
	}
}
