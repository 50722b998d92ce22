package com.dravalix.Objects;

public class StringResp
{
	public String d;
	public String name;

	// Returns the part before the first "|"; the remaining parts go into d, joined by "|".
	public String StripUserId(String str)
	{

		String userId = "";
		if (str.contains("|"))
		{

			String temp[] = str.split("\\|");
			if (temp.length > 0)
			{

				userId = temp[0];

			}

			if (temp.length > 1)
			{

				name = temp[1];

			}

			d = "";
			for (int x = 1; x < temp.length; x++)
			{

				d = d + temp[x] + "|";

			}

			if (d.length() > 0)
			{

				d = d.substring(0, d.length() - 1);

			}
		}

		return userId;

	}

	public String toString()
	{
		return d;
	}

}
