<?xml version="1.0" encoding="UTF-8"?>
<kategorit>
  <kategoria><emri>Filma shqip</emri><linku>http://iptv-lists.example/lista/filma.php?k=1</linku><radhitja>1</radhitja><mtreu>xml</mtreu><fotografia>http://logo-host.example/logo5/filma.png</fotografia></kategoria>
</kategorit>
