{"appcode":2,"upinfo":"znds: 新版本 1.0.2","downurl":"http://media.mglive.test/update/app.apk"}
