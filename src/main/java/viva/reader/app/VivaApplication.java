package viva.reader.app;

import android.app.Application;

public class VivaApplication extends Application {
}
