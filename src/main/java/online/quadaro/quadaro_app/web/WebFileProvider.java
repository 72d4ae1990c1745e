package online.quadaro.quadaro_app.web;

import compat.SharedFileProvider;

// Provider chia sẻ tệp ảnh chụp trong cache với ứng dụng camera
public class WebFileProvider extends SharedFileProvider {}
