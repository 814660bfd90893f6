package com.dalrerix.fieldview.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class Version implements Comparable<Version>
{
	public static Version getAppVersion(Context ctx)
	{
		return getVersion(ctx, "com.dalrerix.fieldview");
    }

	/**
	 * Reads the name column of the first row and strips the table-name prefix, so
	 * tbl_VER_SchemaVersion_3.2.1 yields 3.2.1.0. No row, or any exception, gives an empty
	 * version.
	 */
	public static Version getSchemaVersion(Context ctx)
	{
		Cursor cursor = null;
		String str;
		try
		{
			cursor = ctx.getContentResolver().query(Uris.SCHEMA_VERSION_TABLE, null, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				str = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}
			else
			{
				str = "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			str = "";
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		str = str.replace("tbl_VER_SchemaVersion_", "");

		return new Version(str);
	}

	private static Version getVersion(Context ctx, String packageName) 
	{
		String versionName = "";
		try
		{
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
			// versionName may be null, and the String constructor treats null like an empty
			// string.
			versionName = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		return new Version(versionName);
	}
	
	private int major;
	private int minor;
	/**
	 * patch and build default to 0, so the two- and three-part constructors leave them zero.
	 */
	private int patch = 0;
	private int build = 0;
	
	public Version(int major, int minor, int patch, int build)
	{
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
	}

	public Version(int major, int minor, int patch)
	{
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public Version(int major, int minor)
	{
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Splits on dots after trimming. Parts past the fourth are ignored, and a part that is not an
	 * integer becomes 0, so "5.1.x.7" gives 5.1.0.7.
	 */
	public Version(String value)
	{
		if(!TextUtils.isEmpty(value))
		{
			value = value.trim();
			String[] parts = value.split("\\.");
			int len = parts.length;
			if(len > 0)
			{
				major = parseInt(parts[0]);
			}

			if(len > 1)
			{
				minor = parseInt(parts[1]);
			}

			if(len > 2)
			{
				patch = parseInt(parts[2]);
			}

			if(len > 3)
			{
				build = parseInt(parts[3]);
			}
		}
	}

	private int parseInt(String value)
	{
		int result = 0;
		try
        {
	        result = Integer.parseInt(value);
        } 
		catch (NumberFormatException e)
        {
	        e.printStackTrace();
        }
		
		return result;
	}

	public boolean isNewerThan(Version version)
	{
		return compareTo(version) > 0;
	}

	public boolean isOlderThan(Version version)
	{
		return compareTo(version) < 0;
	}

	public boolean isEqualTo(Version version)
	{
		return compareTo(version) == 0;
	}

	/**
	 * Matches by compareTo rather than by object identity, so 1.2 matches an element 1.2.0.0.
	 */
	public boolean isContainedIn(List<Version> list)
	{
		for(Version ver : list)
		{
			if(ver.isEqualTo(this))
			{
				return true;
			}
		}

		return false;
	}

	public int compareTo(String version)
	{
		return compareTo(new Version(version));
	}

	/**
	 * Orders by major, then minor, patch and build, and the first part that differs decides, so
	 * 2.0 is newer than 1.9.9.9.
	 */
	@Override
	public int compareTo(Version another)
	{
		if(major != another.major)
		{
			return (Integer.valueOf(major)).compareTo(another.major);
		}
		else if(minor != another.minor)
        {
			return (Integer.valueOf(minor)).compareTo(another.minor);
        }
		else if(patch != another.patch)
        {
			return (Integer.valueOf(patch)).compareTo(another.patch);
        }
		
		else if(build != another.build)
        {
			return (Integer.valueOf(build)).compareTo(another.build);
        }

		return 0;
	}
	

	public Version getMajorMinor()
	{
		Version version = new Version(major, minor);

		return version;
	}

	/**
	 * Always prints four parts, so new Version(1, 2) prints 1.2.0.0.
	 */
	@Override
	public String toString()
	{
		String str = "";
		str += major;
		str += ".";
		str += minor;
		str += ".";
		str += patch;
		str += ".";
		str += build;

		return str;
	}

	public int getBuild()
	{
		return build;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getPatch()
	{
		return patch;
	}

	public boolean isEmpty()
	{
		return major == 0 && minor == 0 && patch == 0 && build == 0;
	}
}
