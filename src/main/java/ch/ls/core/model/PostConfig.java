/*
 * Post configuration used while editing: print colour, duplex mode, offered speeds and the chosen
 * speed, currency, credit, cost and date, plus an optional link to the document being edited.
 * Getters fill in enum defaults, and the first offered speed stands in when none was chosen.
 */
package ch.ls.core.model;

import android.support.annotation.NonNull;

import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.utils.StringHandler;

import java.io.Serializable;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Holder of all post configuration settings.
 */
public abstract class PostConfig implements Cloneable, Serializable {

	public Color color;

	public Duplex pages;

    public List<DynamicSpeed> speeds;

    public Currency currency;

    public float credit;

    public float cost;

    public LocalDate date;

	private DynamicSpeed dynamicSpeed;

	private PostConfigable documentData;

	public PostConfig(PostConfigable dd) {
		documentData = dd;
	}

	public PostConfig() {
	}

    public PostConfig(Currency currency) {
        this.currency = currency;
    }

	/**
	 * Object.clone shallow copy: the speeds list, currency and document link are shared with the
	 * original; null is returned if cloning fails.
	 */
	@Override
	public PostConfig clone() {
        PostConfig config = null;
        try {
            config = (PostConfig) super.clone();
        } catch (Exception e) {
        }
        return config;
	}

	/**
	 * Only instances built with the PostConfigable constructor can answer; for the others this
	 * throws IllegalStateException.
	 */
	public PostConfigable getPostConfigable() {
		if (documentData == null) {
			throw new IllegalStateException("there have to be reference to object being edited");
		}
		return documentData;
	}

    @NonNull
	public Color getColor() {
		if (color == null) {
			color = Color.getDefault();
		}
        return color;
	}

	public void setColor(Color pt) {
		color = pt;
	}

    @NonNull
	public Duplex getDuplex() {
        if (pages == null) {
            pages = Duplex.getDefault();
        }
		return pages;
	}

    public void setDuplex(Duplex pages) {
        this.pages = pages;
    }

    public String getAvaileableCreditAsText() {
        // Needs a non-null currency; the result is the formatted amount, a space, then the
        // currency code.
        return StringHandler.getInPrettyFormat(credit) + " " + currency.getCode();
    }

    public String getCostAsText() {
        return StringHandler.getInPrettyFormat(cost) + " " + currency.getCode() ;
    }

	public String getSpeedAsText() {
		DynamicSpeed ds = getDynamicSpeed();
		return ds == null ? "" : ds.name;
	}

	/**
	 * Reports only an explicitly chosen speed, or -1 if there is none, whereas getDynamicSpeed
	 * falls back to the first listed speed.
	 */
	public int getDynamicSpeedId() {
		return dynamicSpeed != null ? dynamicSpeed.id : -1;
	}

	public DynamicSpeed getDynamicSpeed() {
        return dynamicSpeed == null ? (speeds == null || speeds.size() == 0) ? null : speeds.get(0) : dynamicSpeed;
    }

    public void setDynamicSpeed(DynamicSpeed speed) {
        this.dynamicSpeed = speed;
    }

    public LocalDate getDate() {
        return date;
    }
}
